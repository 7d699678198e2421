// Stand-in for the AMap SDK: the small place list (one city) that location, reverse geocoding and input tips answer from.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AMap has no such class: the stub geocoder and input tips answer from these 15 fixed places in
 * one city instead of AMap's online service.
 */
public final class StubPlaces {
    public static final String PROVINCE = "广东省";
    public static final String CITY = "深圳市";
    public static final List<StubPlaces> ALL = Collections.unmodifiableList(Arrays.asList(
            new StubPlaces("市民中心", 22.5431, 114.0579, "福田区", "福中三路", "1号"),
            new StubPlaces("会展中心", 22.5333, 114.0553, "福田区", "福华三路", "111号"),
            new StubPlaces("莲花山公园", 22.5546, 114.0590, "福田区", "红荔路", "6030号"),
            new StubPlaces("华强北步行街", 22.5455, 114.0851, "福田区", "华强北路", "1016号"),
            new StubPlaces("福田口岸", 22.5167, 114.0693, "福田区", "益田路", "1号"),
            new StubPlaces("车公庙地铁站", 22.5355, 114.0263, "福田区", "深南大道", "7008号"),
            new StubPlaces("深圳北站", 22.6097, 114.0290, "龙华区", "致远中路", "28号"),
            new StubPlaces("罗湖火车站", 22.5319, 114.1178, "罗湖区", "建设路", "1号"),
            new StubPlaces("东门步行街", 22.5463, 114.1202, "罗湖区", "东门中路", "2号"),
            new StubPlaces("世界之窗", 22.5357, 113.9737, "南山区", "深南大道", "9037号"),
            new StubPlaces("科技园", 22.5405, 113.9534, "南山区", "科技中一路", "19号"),
            new StubPlaces("深圳湾公园", 22.5232, 113.9530, "南山区", "滨海大道", "3001号"),
            new StubPlaces("深圳大学", 22.5333, 113.9361, "南山区", "南海大道", "3688号"),
            new StubPlaces("海岸城", 22.5172, 113.9362, "南山区", "文心五路", "33号"),
            new StubPlaces("宝安机场", 22.6394, 113.8145, "宝安区", "机场道", "1号")));

    public final String name;
    public final double lat;
    public final double lon;
    public final String district;
    public final String street;
    public final String number;

    private StubPlaces(String name, double lat, double lon, String district, String street, String number) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.district = district;
        this.street = street;
        this.number = number;
    }

    public String address() {
        return street + number;
    }

    public String formatAddress() {
        return PROVINCE + CITY + district + street + number;
    }

    public float distanceTo(double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lon, latitude, longitude, result);
        return result[0];
    }

    // 按到该点的距离由近到远
    public static List<StubPlaces> byDistance(final double latitude, final double longitude) {
        List<StubPlaces> list = new ArrayList<>(ALL);
        Collections.sort(list, new Comparator<StubPlaces>() {
            @Override
            public int compare(StubPlaces a, StubPlaces b) {
                return Float.compare(a.distanceTo(latitude, longitude), b.distanceTo(latitude, longitude));
            }
        });
        return list;
    }
}
