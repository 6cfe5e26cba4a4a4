/*
 * Reply whose data payload is a list of VipListBean groups. Each group has a floor, a title and
 * its own list of VipTypListBean plans. Each plan has a duration, a plan number, a name, a list
 * price and a current price. Beside these fields each plan carries an isSelected flag. The plan
 * setters return this so values can be chained.
 */
package com.solvomex.position.net;

import java.util.List;

public class VipListResponseBean extends ResponseBaseBean<List<VipListResponseBean.VipListBean>> {

    public static class VipListBean{
        private String floor;
        private String title;
        /**
         * Null until setVipTypList is called; the getter returns the stored list itself, so
         * changes made through it change this group.
         */
        private List<VipTypListBean> vipTypList;

        public String getFloor() {
            return floor;
        }

        public String getTitle() {
            return title;
        }

        public List<VipTypListBean> getVipTypList() {
            return vipTypList;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVipTypList(List<VipTypListBean> vipTypList) {
            this.vipTypList = vipTypList;
        }

        public static class VipTypListBean{
            private int viptime;
            /**
             * Prices are floats, so a value such as 9.9 is held only approximately.
             */
            private float viptypecurrentprice;
            private String viptypename;
            private int viptypeno;
            private float viptypeprice;
            /**
             * Defaults to false; the getter is isSelected and the setter setSelected, following
             * the JavaBean naming for booleans, while the field keeps the is prefix.
             */
            private boolean isSelected;

            public int getViptime() {
                return viptime;
            }

            public float getViptypecurrentprice() {
                return viptypecurrentprice;
            }

            public String getViptypename() {
                return viptypename;
            }

            public int getViptypeno() {
                return viptypeno;
            }

            public float getViptypeprice() {
                return viptypeprice;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public VipTypListBean setSelected(boolean selected) {
                isSelected = selected;
                return this;
            }

            public VipTypListBean setViptime(int viptime) {
                this.viptime = viptime;
                return this;
            }

            public VipTypListBean setViptypecurrentprice(float viptypecurrentprice) {
                this.viptypecurrentprice = viptypecurrentprice;
                return this;
            }

            public VipTypListBean setViptypename(String viptypename) {
                this.viptypename = viptypename;
                return this;
            }

            public VipTypListBean setViptypeno(int viptypeno) {
                this.viptypeno = viptypeno;
                return this;
            }

            public VipTypListBean setViptypeprice(float viptypeprice) {
                this.viptypeprice = viptypeprice;
                return this;
            }
        }
    }
}
