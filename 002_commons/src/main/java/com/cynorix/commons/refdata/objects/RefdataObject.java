/*
 * Empty marker type implemented by refdata holders such as PointsOfInterests and
 * RegionEanHotelIds.
 */
package com.cynorix.commons.refdata.objects;

public interface RefdataObject {

}
