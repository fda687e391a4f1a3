/*
 * Holds one process-wide list of rental car locations, filled when the class is first loaded. The
 * static block calls init, and init calls refresh. refresh asks refreshRentalCarsFromRefdata to
 * read the shared object cache first, then the reference-data service stream. If that throws,
 * refresh falls back to the XML file named by getLocalCacheFileName. Each source that yields cars
 * goes through initRefreshedRentalCars, which builds a new list and assigns it to the static
 * field. Because the field is reassigned rather than changed, a caller of getAllRentalCarList
 * keeps whatever list object it was given before.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RentalCars extends AbstractRefdataObject implements RefdataObject {

	/**
	 * Plain serializable record for one rental location, and lists of it are read whole from each
	 * source. It does not override equals, so list checks such as contains compare object
	 * identity, not field values.
	 */
	static public class RentalCar implements Serializable {
		private static final long serialVersionUID = 1;
		private String locationCode;
		private String countryCode;
		private String state;
		private String city;
		private String address;
		private String description;
		private String locationTypeCode;

		public String getLocationCode() {
			return locationCode;
		}

		public void setLocationCode(String locationCode) {
			this.locationCode = locationCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getLocationTypeCode() {
			return locationTypeCode;
		}

		public void setLocationTypeCode(String locationTypeCode) {
			this.locationTypeCode = locationTypeCode;
		}

	}

	private static final DeltaLogger log = new DeltaLogger(RentalCars.class
			.getName());
	public static final String RENTAL_CARS_COLLECTION_NAME = "RentalCars";
	/**
	 * The protected constructor is empty, so this instance gets its collection name only when the
	 * static block below runs.
	 */
	protected static RentalCars instance = new RentalCars();
	public static final String RENTAL_CARS_TYPE_CACHE_FILE = "rentalcars";

	/**
	 * Static fields initialize in source order, so this empty list is assigned before the static
	 * block loads data. Moving the block above this line would let this initializer overwrite the
	 * loaded list with an empty one.
	 */
	private static List<RentalCar> allRentalCarsList = new ArrayList<RentalCar>();

	static {
		// A failed load is only logged here, so class loading still succeeds and the list stays
		// empty until a later refresh fills it.
		instance.setCollectionName(RENTAL_CARS_COLLECTION_NAME);
		try {
			init();
		} catch (Exception e) {
			log.error("static init: load from cache failed..." + e.getLocalizedMessage());
		}
	}

	public static void init() throws Exception {
		refresh();
	}

	protected RentalCars() {

	}

	/**
	 * This method is a standard 'singleton' method for this class
	 * 
	 * @return The singular instance of RentalCars
	 */
	public static RentalCars getInstance() {
		return instance;
	}

	/**
	 * Returns the live list, not a copy, and a refresh assigns a new list instead of editing this
	 * one. A caller that kept an earlier reference therefore keeps seeing the older data.
	 */
	public static List<RentalCar> getAllRentalCarList() {
		return allRentalCarsList;
	}

	/**
	 * Any exception from the refdata path, not only IOException, leads to a read of the local
	 * file. Only a failure of that second read reaches the caller.
	 */
	public static void refresh() throws Exception {
		try {
			//refresh from refdata
			getInstance().refreshRentalCarsFromRefdata();
		} catch (Exception e) {
			log.error("RentalCars:Exception occured refreshing from Server Side cache: " + e.getMessage());
			//if exception in downloading from refdata then load from local cache
			try {
				getInstance().refreshRentalCarsLocalCache();
			} catch (Exception e1){
				log.error("RentalCars:Exception occured refreshing from local cache: " + e1.getMessage());
				throw e1;
			}
		}
	}

	public static String getLocalCacheFileName() {
		// No separator is added between the parts, so the directory string from RefdataUtil must
		// end with one for the path to be valid.
		String fileName = RefdataUtil.getRefdataCacheDirectory() + RENTAL_CARS_TYPE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
		return fileName;
	}

	public void refreshRentalCarsFromRefdata() throws IOException {
		InputStream refdataInputStream = null;
		// The old list is kept so an IOException can restore it; the field stays on the old list
		// until a complete new list is ready.
		List<RentalCar> allCarRentalBackup = allRentalCarsList;
		ArrayList<RentalCar> allRefreshedRentalCarsList = null;
		int iRenatlCarsSize = 0;
		try {
			// The shared cache is keyed by the cache-file name "rentalcars", not by the collection
			// name.
			allRefreshedRentalCarsList = (ArrayList<RentalCar>) RefdataCacheUtils
					.getObjectFromCache(RentalCars.RENTAL_CARS_TYPE_CACHE_FILE);
			if (allRefreshedRentalCarsList == null
					|| allRefreshedRentalCarsList.isEmpty()) {
				log.info("RentalCars: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(RENTAL_CARS_COLLECTION_NAME, "");
				allRefreshedRentalCarsList = (ArrayList<RentalCar>) ObjectUtil
						.receiveObject(refdataInputStream);
			}
			if (allRefreshedRentalCarsList != null
					&& !allRefreshedRentalCarsList.isEmpty()) {
				initRefreshedRentalCars(allRefreshedRentalCarsList);
				iRenatlCarsSize = allRefreshedRentalCarsList.size();
			}
			// A size of zero means neither the cache nor the service gave any cars, so the local
			// file is tried next. If that file is empty too, the current list is kept.
			if (iRenatlCarsSize > 0) {
				log.info("RentalCarsList: from refdata size " + iRenatlCarsSize);
			} else {
				refreshRentalCarsLocalCache();
			}
		} catch (IOException ioe) {
			// Only IOException restores the previous list; any other exception leaves the last
			// assigned list in place.
			allRentalCarsList = allCarRentalBackup;
			throw ioe;
		} finally {
			// Runs on every path, including when the object cache supplied the data and the stream
			// is still null.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	private void initRefreshedRentalCars(
			ArrayList<RentalCar> refreshedRentalCarsList) {
		if (refreshedRentalCarsList == null
				|| refreshedRentalCarsList.isEmpty()) {
			return;
		}
		int iRenatlCarsSize = 0;
		if (refreshedRentalCarsList != null
				&& !refreshedRentalCarsList.isEmpty()) {
			iRenatlCarsSize = refreshedRentalCarsList.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting Renatl Cars cache: size= "
						+ iRenatlCarsSize);
			}
		}
		// Replacement happens only after the input was found non-empty, so an empty input never wipes
		// the current list.
		List<RentalCar> newRentalCarsList = new ArrayList<RentalCar>();
		RentalCar rentalCar;
		// With identity comparison, the contains check drops only null entries and repeated
		// references to the same object. Two separate objects with equal fields both stay. Each
		// check scans the new list, so the cost grows with the square of the input size.
		for (int iRentalCarsCnt = 0; iRentalCarsCnt < iRenatlCarsSize; iRentalCarsCnt++) {
			rentalCar = refreshedRentalCarsList.get(iRentalCarsCnt);
			if (rentalCar != null && !newRentalCarsList.contains(rentalCar)) {
				newRentalCarsList.add(rentalCar);
			}
		}
		allRentalCarsList = newRentalCarsList;
	}

	public void refreshRentalCarsLocalCache() throws IOException {
		ArrayList<RentalCar> rentalCarsList = null;
		// The list is replaced only by a file that holds rental cars, so an empty or unreadable
		// file keeps those loaded before.
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		// An IOException from reading the file propagates to the caller. When called from refresh,
		// that exception is logged and rethrown.
		rentalCarsList = (ArrayList<RentalCar>) ObjectUtil
				.receiveObject(getLocalCacheFileName());
		if (rentalCarsList != null && !rentalCarsList.isEmpty()) {
			initRefreshedRentalCars(rentalCarsList);
			log.info("Retrieved from local xml " + rentalCarsList.size() + " RentalCars");
		}

	}

}
