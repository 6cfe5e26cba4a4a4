/*
 * A reply that uses the raw base and fixes no data type.
 */
package com.solvomex.position.net;

public class RegisterResponseBean extends ResponseBaseBean {

}
