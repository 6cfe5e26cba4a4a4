// Stand-in for the Baidu panorama SDK's MKGeneralListener: told the key-check state by BMapManager.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
