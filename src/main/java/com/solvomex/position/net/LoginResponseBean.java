/*
 * Describes a login reply: the base class's data slot holds a LoginInfo carrying an MQTT host,
 * port, topic and user id.
 */
package com.solvomex.position.net;

public class LoginResponseBean extends ResponseBaseBean<LoginResponseBean.LoginInfo> {

  /**
   * Static nested, so it can be created without an outer LoginResponseBean; mqttPort stays 0 until
   * it is set.
   */
  public static class LoginInfo{
    private String mqttHost;
    private int mqttPort;
    private String topic;
    private String userid;

    public String getMqttHost() {
      return mqttHost;
    }

    public int getMqttPort() {
      return mqttPort;
    }

    public String getTopic() {
      return topic;
    }

    public String getUserid() {
      return userid;
    }

    public void setMqttHost(String mqttHost) {
      this.mqttHost = mqttHost;
    }

    public void setMqttPort(int mqttPort) {
      this.mqttPort = mqttPort;
    }

    public void setTopic(String topic) {
      this.topic = topic;
    }

    public void setUserid(String userid) {
      this.userid = userid;
    }
  }
}
