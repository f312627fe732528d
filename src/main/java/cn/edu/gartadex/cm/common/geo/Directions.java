package cn.edu.gartadex.cm.common.geo;

import android.location.Location;

/**
 * functions to calculate directions between two points
 * 
 *
 */
public class Directions {
	/**
	 * Tolerance in radians, used to decide that two longitudes are the same.
	 */
	private static final double ZERO = 0.0000001;
	
	/**
	 * distance between source point and destination point
	 * 
	 * @param startLat latitude of source point
	 * @param startLng longitude of source point
	 * @param endLat latitude of destination
	 * @param endLng longitude of destination
	 * @return distance between two points
	 */
	public static float dist(double startLat, double startLng, double endLat, double endLng) {
		// Location.distanceBetween writes the distance in meters to results[0] and the initial
		// bearing to results[1].
		float[] results = new float[2];
		Location.distanceBetween(startLat, startLng, endLat, endLng, results);
		return results[0];
	}
	
	/**
	 * 计算两点的正北角夹角,单位度
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return 返回竖直向上的夹角
	 */
	public static double GetJiaoDu(double lat1, double lng1, double lat2, double lng2) {
        double w1 = lat1 / 180 * Math.PI;
        double j1 = lng1 / 180 * Math.PI;
        double w2 = lat2 / 180 * Math.PI;
        double j2 = lng2 / 180 * Math.PI;

        double ret;
        // On the same meridian only the latitudes decide: start north of end gives 270, start
        // south gives 90, and identical points give -1, so callers must check for -1.
        if (Math.abs(j1 - j2) < ZERO) {
            if (w1 > w2)
                ret = 270;
            else if (w1 < w2)
                ret = 90;
            else
                ret = -1;
        }
        else {
        	double temp = Math.sin((w1 - w2) / 2.0); 
            ret = 4*Math.pow(temp, 2.0) - Math.pow((Math.sin((j1-j2) / 2.0) * (Math.cos(w1) - Math.cos(w2))), 2.0);           
            ret = Math.sqrt(ret);
            temp = Math.sin(Math.abs(j1-j2) / 2.0) * (Math.cos(w1) + Math.cos(w2));
            // ret and temp are never negative here because cosines of latitudes in [-90, 90] are
            // not negative, so this angle is in [0, 90) degrees before the quadrant is fixed
            // below.
            ret = Math.atan(ret / temp);
            ret = ret / Math.PI * 180.0;

            // Quadrants: j1 > j2 and w1 > w2 lands in [180, 270); j1 > j2 otherwise in (90, 180];
            // j1 < j2 and w1 > w2 in (270, 360]; the remaining case stays in [0, 90).
            if (j1 > j2) {
                if (w1 > w2) ret += 180.0;
                else ret = 180.0 - ret;
            }
            else {
                if (w1 > w2) ret = 360.0 - ret;
            }
        }
        
        return ret;
    }


}
