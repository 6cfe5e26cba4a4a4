/*
 * Reply whose data payload is a VipInfo: membership status, start and end times kept as strings,
 * and a name, with setters that return this for chaining.
 */
package com.solvomex.position.net;

public class VipInfoResponseBean extends ResponseBaseBean<VipInfoResponseBean.VipInfo> {

    /**
     * Not static, so every VipInfo needs an enclosing VipInfoResponseBean instance to be created,
     * unlike the static nested types in the other replies.
     */
    public class VipInfo{
        private String endtime;
        private String starttime;
        private boolean vip;
        private String vipname;

        public String getEndtime() {
            return endtime;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getVipname() {
            return vipname;
        }

        public boolean isVip(){
            return vip;
        }

        public VipInfo setEndtime(String endtime) {
            this.endtime = endtime;
            return this;
        }

        public VipInfo setStarttime(String starttime) {
            this.starttime = starttime;
            return this;
        }

        public VipInfo setVip(boolean vip) {
            this.vip = vip;
            return this;
        }

        public VipInfo setVipname(String vipname) {
            this.vipname = vipname;
            return this;
        }

        /**
         * Builds its text through the getters, so vip prints as true or false and unset strings
         * print as null.
         */
        @Override
        public String toString() {
            return "VipInof[vip:"+isVip()
                    +",startTime:"+getStarttime()
                    +",endTime:"+getEndtime()
                    +",vipname:"+getVipname()
                    +"]";
        }
    }

}
