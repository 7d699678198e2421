/*
 * Response holding a list of ConBean entries, each a driver id with a latitude and longitude. Both
 * classes have getters and no setters.
 */
package com.seltevel.cctong.netty.nettybean;

import java.util.List;

public class DriverPositionListRsp {
    private List<ConBean> con;

    public List<ConBean> getCon() {
        return con;
    }

    public static class ConBean {
        private int driverId;
        private double lat;
        private double lon;

        public int getDriverId() {
            return driverId;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
