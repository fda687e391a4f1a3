/*
 * Holds country and currency reference data in memory as a lazily created singleton and answers
 * static lookups by country code or currency code. refreshCurrenciesFromRefdata fetches a list of
 * CountryCurrency records from the grid cache, then from the refdata application stream, then from
 * a local XML cache file. initCurrencies clears the maps and passes each record to
 * addCountryCurrency. That method fills the plain maps, then calls addActualCurrencyMap, which
 * applies per-country overrides from currency.properties and overwrites the name and symbol maps
 * for the resulting code. Static lookups and the reload share the Currencies.class lock, and the
 * test helpers build symbol and decimal maps from XML files that getTestAllCurrenciesFromDB reads
 * while adding database rows.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.properties.FilePropertiesLoader;
import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Currencies extends AbstractRefdataObject implements RefdataObject 
{
	/**
	 * Serializable record of one country's currency. Every field starts as an empty string rather
	 * than null, and hasDecimal is a string, which the XML helpers set to "true" or "false".
	 */
	public static class CountryCurrency implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private String currencyCode = "";
		private String countryCode = "";
		private String currencyName = "";
		private String countryName = "";
		private String currencySymbol = "";
		private String hasDecimal = "";
		public String getCurrencyCode() {
			return currencyCode;
		}
		public void setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
		}
		public String getCountryCode() {
			return countryCode;
		}
		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}
		public String getCurrencyName() {
			return currencyName;
		}
		public void setCurrencyName(String currencyName) {
			this.currencyName = currencyName;
		}
		public String getCountryName() {
			return countryName;
		}
		public void setCountryName(String countryName) {
			this.countryName = countryName;
		}
		public String getCurrencySymbol() {
			return currencySymbol;
		}
		public void setCurrencySymbol(String currencySymbol) {
			this.currencySymbol = currencySymbol;
		}
				
		public String getHasDecimal() {
			return hasDecimal;
		}
		public void setHasDecimal(String hasDecimal) {
			this.hasDecimal = hasDecimal;
		}
	}
	
	private static final DeltaLogger log = new DeltaLogger(Currencies.class.getName());
	
	public final static String CURRENCIES_COLLECTION_NAME = "Currencies";
	
	public final static String CURRENCIES_CACHE_FILE = "currencies";

	/**
	 * Null until the first getInstance call; hasInstance and refresh rely on that to tell whether
	 * anything has been loaded.
	 */
	protected static Currencies instance = null;
	
	/** The currenciesByCountryCode . */
	private HashMap<String, CountryCurrency> currenciesByCountryCode = new HashMap<String, CountryCurrency>();
	
	/**
	 * Copies of the loaded records, with the currency code, name and symbol replaced from
	 * currency.properties where a country has an entry. clearCache does not empty this map, so
	 * each reload only overwrites it country by country.
	 */
	private HashMap<String, CountryCurrency> actualCurrenciesByCountryCode = new HashMap<String, CountryCurrency>();
	
	/** The all currencies . */
	private ArrayList<CountryCurrency> currencies = new ArrayList<CountryCurrency>();
	
	/**
	 * Currency code to name. A name first written from refdata is overwritten by
	 * addActualCurrencyMap when the override keeps the same code.
	 */
	private HashMap<String, String> currencyByCurrencyCode = new HashMap<String, String>();

	/**
	 * Currency code to symbol, filled in the same two steps as the name map, so an override with
	 * no symbol part stores an empty string here.
	 */
	private HashMap<String, String> currencySymbolByCurrencyCode = new HashMap<String, String>();
	
	/** The decimalInfoByCountryCode . */
	private HashMap<String, String> currencyDecimalInfoByCountryCode = new HashMap<String, String>();
	
	/**
	 * Keyed by currency code, so when several countries share a code, the last record loaded
	 * decides the value.
	 */
	private HashMap<String, String> currencyDecimalInfoByCurrencyCode = new HashMap<String, String>();
	
	/**
	 * Filled only by getTestAllCurrencySymbolsFromXML through addCurrencySymbol, and read only by
	 * getTestAllCurrenciesFromDB.
	 */
	private HashMap<String, String> testCurrencySymbolByCurrencyCode = new HashMap<String, String>();
	
	/** Test: The decimalInfoByCountryCode . */
	private HashMap<String, String> testDecimalInfoByCountryCode = new HashMap<String, String>();
	
	/**
	 * Exceptions from the load are logged and dropped, so construction always completes, possibly
	 * with empty maps.
	 */
	protected void init()
	{
		try
		{
			refreshCurrenciesFromRefdata();
		}
		catch (Exception e)
		{
			log.log("Exception occured refreshing from Server Side ",e);
		}
	}
	
	protected Currencies()
	{
		// The collection name is set before init, because the first load runs inside the
		// constructor.
		this.setCollectionName(CURRENCIES_COLLECTION_NAME);
		init();
	}
	

	/**
	 * Gets the Currencies hash map
	 * 
	 * @return HashMap<String, CountryCurrency> the Currencies
	 */
	private HashMap<String, CountryCurrency> getCurrenciesByCountryCode() 
	{
		return currenciesByCountryCode;
	}
	
	/**
	 * Gets the actual Currencies hash map
	 * 
	 * @return HashMap<String, CountryCurrency> the Actual Currencies
	 */
	public HashMap<String, CountryCurrency> getActualCurrenciesByCountryCode() 
	{
		// Returns the live map, not a copy, so a caller sees later reloads and can change the
		// shared state.
		return actualCurrenciesByCountryCode;
	}
	
	
	private HashMap<String, String> getCurrenciesMap() 
	{
		return currencyByCurrencyCode;
	}
	
	public HashMap<String, String> getCurrenciesSymbolMap() 
	{
		return currencySymbolByCurrencyCode;
	}	

	/**
	 * <p>Returns the DecimalInfo in terms of map of currencies, keyed by Currency Code.</p>
	 * 
	 * @return map of currency code to decimal info
	 */
	public HashMap<String, String> getCurrenciesDecimalInfoByCurrencyCd() 
	{
		return currencyDecimalInfoByCurrencyCode;
	}
	
	/**
	 * <p>Returns the DecimalInfo in terms of map of countries, keyed by Country Code.</p>
	 * 
	 * @return map of country code to decimal info
	 */
	public HashMap<String, String> getCurrenciesDecimalInfoByCountryCd() 
	{
		return currencyDecimalInfoByCountryCode;
	}
	
	/**
	 * Adds the country currency.
	 * 
	 * @param countryCurrency the country currency
	 */
	private void addCountryCurrency(CountryCurrency countryCurrency) 
	{
		if (countryCurrency != null)
		{
			// currencies keeps every record in load order, duplicates included, and it is the list
			// that updateCurrenciesToLocalCache writes to disk.
			currencies.add(countryCurrency);

			// A later record for the same country replaces the earlier one, here and in the
			// country decimal map.
			currenciesByCountryCode.put(countryCurrency.getCountryCode(), countryCurrency);

			currencyByCurrencyCode.put(countryCurrency.getCurrencyCode(), countryCurrency.getCurrencyName());
			
			currencySymbolByCurrencyCode.put(countryCurrency.getCurrencyCode(), countryCurrency.getCurrencySymbol());
			
			currencyDecimalInfoByCurrencyCode.put(countryCurrency.getCurrencyCode(), countryCurrency.getHasDecimal());
			
			currencyDecimalInfoByCountryCode.put(countryCurrency.getCountryCode(), countryCurrency.getHasDecimal());
				
			// Must run after the puts above, because it overwrites them. Example: a record with
			// code ABC and name Old, plus a property ABC|New|N, leaves ABC mapped to New. A
			// property XYZ|New instead adds XYZ mapped to New and keeps ABC mapped to Old.
			addActualCurrencyMap(countryCurrency);
		}
		
	}
	
	/**
	 * <p>Adds the actual currency to specified country.</p>
	 * 
	 * @param countryCurrency the country currency
	 */
	private void addActualCurrencyMap (CountryCurrency countryCurrency)
	{
		// Any exception, including a failure loading the properties file, is logged. It leaves
		// this record without an actual entry, while the plain maps keep what addCountryCurrency
		// stored.
		try
		{
			// Constructing the loader reads currency.properties, so the file is loaded once for
			// each record added.
			CurrencyProperties props = new CurrencyProperties();

			String countryCode = countryCurrency.getCountryCode();
			String currencyNm = countryCurrency.getCurrencyName();
			String currencyCode = countryCurrency.getCurrencyCode();
			String currencySymbol = countryCurrency.getCurrencySymbol();
			
			// A separate copy is built, so overrides never alter the record held in
			// currenciesByCountryCode. The country code is not set on the copy; it is only the map
			// key.
			CountryCurrency newCountryCurrency = new CountryCurrency();			
			newCountryCurrency.setCurrencyCode(countryCurrency.getCurrencyCode());
			newCountryCurrency.setHasDecimal(countryCurrency.getHasDecimal());
			newCountryCurrency.setCountryName(countryCurrency.getCountryName());
						
			// Property value format: currencyCode|currencyName|currencySymbol
			String value = props.get(countryCode);
			// With no property for the country, the refdata code, name and symbol are kept
			// unchanged.
			if(value != null)
			{
				// Example: "ABC|Alpha Unit|A" gives code ABC, name Alpha Unit and symbol A. "ABC"
				// alone keeps the refdata name and gives an empty symbol. "ABC|Alpha|" also gives
				// an empty symbol, because split drops trailing empty strings.
				String[] values = value.split("\\|");

				if(values.length >= 1)
					currencyCode = values[0].trim();
				if(values.length >= 2)
					currencyNm = values[1].trim();
				// The symbol is reset whenever an entry exists, so an entry with fewer than three
				// parts clears the refdata symbol.
				currencySymbol = "";
				if(values.length >= 3)
					currencySymbol = values[2].trim();
			}
			
			newCountryCurrency.setCurrencyCode(currencyCode);
			newCountryCurrency.setCurrencyName(currencyNm);
			newCountryCurrency.setCurrencySymbol(currencySymbol);
			
			actualCurrenciesByCountryCode.put(countryCode, newCountryCurrency);

			currencySymbolByCurrencyCode.put(newCountryCurrency.getCurrencyCode(), newCountryCurrency.getCurrencySymbol());
			
			currencyByCurrencyCode.put(newCountryCurrency.getCurrencyCode(),newCountryCurrency.getCurrencyName());
		}
		catch (Exception ex)
		{
			log.log(ex);
		}
		
	}

	/**
	 * Being static synchronized, it locks Currencies.class just as initCurrencies does, so it
	 * never reads the maps partway through a reload. It returns null for an unknown code or an
	 * empty map.
	 */
	public static synchronized String getCountryName(String countryCode)
	{
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getCurrenciesByCountryCode();		
		CountryCurrency countryCurrency = null;

		if (currenciesByCountryCodeMap != null && !currenciesByCountryCodeMap.isEmpty())
		{
			countryCurrency =  currenciesByCountryCodeMap.get(countryCode);
		}
		String countryName = null;
		
		if (countryCurrency != null)
		{
			countryName = countryCurrency.getCountryName();
		}
		
		return countryName;
	}

	/**
	 * Returns the refdata currency code, ignoring any currency.properties override;
	 * getActualCurrencyCode gives the overridden one.
	 */
	public static synchronized String getCurrencyCode(String countryCode)
	{
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getCurrenciesByCountryCode();		
		CountryCurrency countryCurrency = null;

		if (currenciesByCountryCodeMap != null && !currenciesByCountryCodeMap.isEmpty())
		{
			countryCurrency =  currenciesByCountryCodeMap.get(countryCode);
		}
		String currencyCode = null;
		
		if (countryCurrency != null)
		{
			currencyCode = countryCurrency.getCurrencyCode();
		}
		return currencyCode;
	}
	
	public static synchronized String getCurrencyName(String countryCode)
	{
		// Returns the refdata name for the country; a name overridden in currency.properties is
		// only visible through getActualCurrencyName or getCurrencyFromCode.
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getCurrenciesByCountryCode();		
		CountryCurrency countryCurrency = null;

		if (currenciesByCountryCodeMap != null && !currenciesByCountryCodeMap.isEmpty())
		{
			countryCurrency =  currenciesByCountryCodeMap.get(countryCode);
		}
		String currencyName = null;
		
		if (countryCurrency != null)
		{
			currencyName = countryCurrency.getCurrencyName();
		}
		
		return currencyName;
	}	
	
	/**
	 * <p>Returns the current actual currency from the static properties file(currency.properties) by passing
	 * the Country Code.</p>
	 * 
	 * @param country code
	 * @return Actual Country currency code
	 */
	public static synchronized String getActualCurrencyCode(String countryCode)
	{
		// Reads the overridden copies, so the result is the code from currency.properties where
		// the country has an entry and the refdata code otherwise. It returns null if the country
		// was never loaded.
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getActualCurrenciesByCountryCode();		
		CountryCurrency countryCurrency = null;

		if (currenciesByCountryCodeMap != null && !currenciesByCountryCodeMap.isEmpty())
		{
			countryCurrency =  currenciesByCountryCodeMap.get(countryCode);
		}
		String currencyCode = null;
		
		if (countryCurrency != null)
		{
			currencyCode = countryCurrency.getCurrencyCode();
		}
		return currencyCode;
	}
	
	/**
	 * <p>Returns the current actual currency from the static properties file(currency.properties) by passing
	 * the Country Code.</p>
	 * 
	 * @param country code
	 * @return Actual Value of country currency
	 */
	public static synchronized String getActualCurrencyName(String countryCode)
	{
		// Same lookup as getActualCurrencyCode, returning the name from the overridden copy.
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getActualCurrenciesByCountryCode();		
		CountryCurrency countryCurrency = null;

		if (currenciesByCountryCodeMap != null && !currenciesByCountryCodeMap.isEmpty())
		{
			countryCurrency =  currenciesByCountryCodeMap.get(countryCode);
		}
		String currencyName = null;
		
		if (countryCurrency != null)
		{
			currencyName = countryCurrency.getCurrencyName();
		}
		
		return currencyName;
	}
	
	/**
	 * <p>Returns the CurrencyName based on the CurrencyCode</p>
	 * ex: Key = USD Value = US Dollar
	 * @param Currency Code
	 * @return currency name
	 */
	public static synchronized String getCurrencyFromCode(String currencyCode)
	{
		// Because addActualCurrencyMap writes after the refdata values, a code that an override
		// maps to returns the name from currency.properties.
		HashMap<String, String> currencyByCurrencyCode = Currencies.getInstance().getCurrenciesMap();		
		String currencyName = null;

		if (currencyByCurrencyCode != null && !currencyByCurrencyCode.isEmpty())
		{
			currencyName =  currencyByCurrencyCode.get(currencyCode);
		}		
		
		return currencyName;
	}	
	
	public static synchronized String getCurrencySymbolFromCode(String currencyCode)
	{
		// Same lookup as getCurrencyFromCode, but against the symbol map, so it also reflects
		// overrides.
		HashMap<String, String> currencySymbolByCurrencyCode = Currencies.getInstance().getCurrenciesSymbolMap();		
		String currencyName = null;

		if (currencySymbolByCurrencyCode != null && !currencySymbolByCurrencyCode.isEmpty())
		{
			currencyName =  currencySymbolByCurrencyCode.get(currencyCode);
		}		
		
		return currencyName;
	}
	
	public static synchronized String getCurrencySymbol(String countryCode)
	{
		// Returns the symbol from the refdata record, not the overridden symbol that
		// getCurrencySymbolFromCode can return.
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getCurrenciesByCountryCode();		
		CountryCurrency countryCurrency = null;

		if (currenciesByCountryCodeMap != null && !currenciesByCountryCodeMap.isEmpty())
		{
			countryCurrency =  currenciesByCountryCodeMap.get(countryCode);
		}		
		String currencySymbol = null;
		
		if (countryCurrency != null)
		{
			currencySymbol = countryCurrency.getCurrencySymbol();
		}
		
		return currencySymbol;
	}
	
	
	/**
	 * Returns Decimal Information based on Country Code.
	 * 
	 * @param country  Code
	 * @return the decimal info
	 */
	public static synchronized String getDecimalInfoByCtryCd(String countryCode)
	{
		HashMap<String, CountryCurrency> currenciesByCountryCodeMap = Currencies.getInstance().getCurrenciesByCountryCode();		
		// Unlike the other lookups it skips the empty-map check; HashMap.get on an empty map
		// simply returns null.
		CountryCurrency countryCurrency  = currenciesByCountryCodeMap.get(countryCode);
		
		String decimalInfo = null;

		if (countryCurrency != null)
		{
			decimalInfo = countryCurrency.getHasDecimal();
		}
		return decimalInfo;
	}
	
	
	/**
	 * Returns Decimal Information based by Currency Code.
	 * Ex: Key = USD Value= false;
	 * @param currencyCode
	 * @return
	 */
	public static synchronized String getDecimalInfoByCurrCd(String currencyCode)
	{	
		HashMap<String, String> decimalInfoByCurrencyCode = Currencies.getInstance().getCurrenciesDecimalInfoByCurrencyCd();
		
		// A null code returns null without consulting the map.
		if (currencyCode != null)
		{
			return decimalInfoByCurrencyCode.get(currencyCode);
		}
		else
			return null;
	}
	
	/**
	 * Returns the live map without taking the lock, so its contents change while a reload clears
	 * and refills it.
	 */
	public static HashMap<String, String> getDecimalInfoCtryCdList()
	{
		return Currencies.getInstance().getCurrenciesDecimalInfoByCountryCd();
	}	
	public static HashMap<String, String> getDecimalInfoCurrCdList()
	{
		return Currencies.getInstance().getCurrenciesDecimalInfoByCurrencyCd();
	}
	
	public static HashMap<String, String> getCurrenciesList()
	{
		return Currencies.getInstance().getCurrenciesMap();
	}
	
	public static HashMap<String, String> getCurrenciesSymbolList()
	{
		return Currencies.getInstance().getCurrenciesSymbolMap();
	}
			
	public static Currencies getInstance()
	{
		// The null check runs without a lock. create repeats it under the class lock, so two
		// threads passing this check still build only one instance.
		if(instance == null)
		{
			instance = create();
		}

		return instance;
	}

	private synchronized static Currencies create() 
	{
		if (instance == null)
			instance = new Currencies();

		return instance;
	}
	
	public static boolean hasInstance()
	{
		return instance != null;
	}

	public static void refresh() throws Exception
	{
		// Reloads only an instance that already exists, so it never triggers a first load. Load
		// failures are logged here rather than thrown, despite the throws clause.
		if(hasInstance())
		{
			try 
			{
				getInstance().refreshCurrenciesFromRefdata();
			} 
			catch (Exception e) 
			{
				log.log("Exception occured refreshing from Server Side ",e);
			}
		}
	}
	
	/**
	 * <p>Currencies local cache file name getter method.</p>
	 * 
	 * @return String LocalCacheFileName.
	 */
	public static String getLocalCacheFileName()
	{
		// Joins the refdata cache directory, the base name currencies and the XML extension.
		return RefdataUtil.getRefdataCacheDirectory() + CURRENCIES_CACHE_FILE
				+RefdataUtil.XML_FILE_EXTENSION;
	}	
	
	
	/** 
	 * Clears the in-memory currency maps. 
	 */
	public void clearCache()
	{
		// Clears the plain maps and both test maps; actualCurrenciesByCountryCode is left as it
		// is.
		currenciesByCountryCode.clear();
		currencies.clear();
		currencyByCurrencyCode.clear();
		currencySymbolByCurrencyCode.clear();
		currencyDecimalInfoByCountryCode.clear();
		currencyDecimalInfoByCurrencyCode.clear();
		
		testCurrencySymbolByCurrencyCode.clear();
		testDecimalInfoByCountryCode.clear();
	}

	/**
	 * <p>Initializing the Currencies Cache.</p>
	 * 
	 * @param allCurrencies as ArrayList.
	 */
	private void initCurrencies(ArrayList <CountryCurrency> allCurrencies) 
	{
		// A null or empty list returns before anything is cleared, so an empty fetch never wipes
		// data that is already loaded.
		if (allCurrencies == null || allCurrencies.isEmpty())
		{
			return;
		}
		
		int iCurrenciesSize = 0;
		
		if(allCurrencies != null && !allCurrencies.isEmpty())
		{
			iCurrenciesSize = allCurrencies.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG))
			{
				log.debug("Setting Currencies cache : size= " + iCurrenciesSize);
			}
		}


		// Holds the same lock as the static lookups, so readers see either the old maps or the
		// fully rebuilt ones.
		synchronized (Currencies.class)
		{
			// Initialize
			clearCache();

			for (int i = 0; i < iCurrenciesSize; i++)
			{
				// Set the hash map of Currencies 
				CountryCurrency currency = allCurrencies.get(i);

				addCountryCurrency(currency);

			}
		}
	}

	/**
	 * Refreshes Currencies Map from server cache(First time this will be one time from RefData Application and 
	 * the subsequent call is from Object Grid Cache).
	 * 
	 * @throws IOException the exception
	 */
	public void refreshCurrenciesFromRefdata() throws IOException 
	{
		// Keeps the current list reference so it can be put back if an IOException interrupts the
		// load.
		ArrayList<CountryCurrency> allCountryCurrencyBackup = currencies;
		InputStream refdataInputStream = null;
		ArrayList<CountryCurrency> allCountryCurrencyList = null;
		
		int iCurrencyListSize =0;
		try 
		{
			// First source: the grid cache entry named currencies.
			allCountryCurrencyList  = (ArrayList<CountryCurrency>) RefdataCacheUtils.getObjectFromCache(Currencies.CURRENCIES_CACHE_FILE);
			
			if (allCountryCurrencyList == null || allCountryCurrencyList.isEmpty())
			{
				// Second source: the refdata application stream, used only when the grid cache
				// returns nothing.
				log.info("Currencies: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(CURRENCIES_COLLECTION_NAME, "");
				allCountryCurrencyList = (ArrayList<CountryCurrency>) ObjectUtil.receiveObject(refdataInputStream);		
			}

			// Third source: the local XML cache file, used when both remote sources return
			// nothing.
			if (allCountryCurrencyList == null || allCountryCurrencyList.isEmpty())
			{
				refreshCurrenciesFromLocalCache();
			}
			else
			{
				initCurrencies(allCountryCurrencyList);
				iCurrencyListSize = allCountryCurrencyList.size();
				log.info("Currencies: Fetched from Server Cache(RefdataApp) size is " + iCurrencyListSize);
			}
		} 
		catch (IOException ioExcp) 
		{
			//restoring backup copy.
			currencies = allCountryCurrencyBackup;
			// After an IOException the local file is still tried, and then the exception is
			// rethrown to the caller.
			refreshCurrenciesFromLocalCache();

			throw ioExcp;
		} 
		finally 
		{
			// Runs on every path, closing the stream that only the second source opens.
			RefdataUtil.closeInputStream(refdataInputStream);
		}		
	}
	
	/**
	 * <p>Refreshes all Currencies from the local cache XML file.</p>
	 * 
	 * @throws IOException the exception
	 */
	public void refreshCurrenciesFromLocalCache() throws IOException 
	{
		if (log.isEnabledFor(DeltaLogger.DEBUG))
		{
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		// Reads back the list written by updateCurrenciesToLocalCache. A null or empty result
		// leaves the current maps unchanged.
		ArrayList<CountryCurrency> allCurrenciesList = (ArrayList<CountryCurrency>) ObjectUtil.receiveObject(getLocalCacheFileName());
		
		if (allCurrenciesList != null && !allCurrenciesList.isEmpty())
		{
			log.info("Retrieved from local xml " + allCurrenciesList.size() + " countryCurrencies");
			initCurrencies(allCurrenciesList);
		}
	}
	
	
	/**
	 * Updates Currencies cache to local disk.
	 * 
	 * @throws IOException the exception
	 */
	public void updateCurrenciesToLocalCache() throws IOException 
	{
		// Writes the records as loaded, without the currency.properties overrides; those are
		// applied again when the file is read back and fed through initCurrencies.
		ObjectUtil.sendObject(getLocalCacheFileName(), currencies);
	}	
	
	/**
	 * Updates Currencies cache to local disk (static accessible).
	 * 
	 * @throws IOException the exception
	 */
	public static void updateLocalCache() throws IOException
	{
		Currencies.getInstance().updateCurrenciesToLocalCache();
	}
	
	/**
	 * Logs lookups for a fixed set of country and currency codes. The first lookup creates and
	 * loads the singleton if needed.
	 */
	public static void mainTest(String args[])
	{
		testCurrencies("AE");
		testCurrencies("GB");
		testCurrencies("US");
		testCurrencies("ZA");
		testCurrencies("IN");
		testAllCurrenciesList();
		testAllCurrenciesSymbolList();
		testDecimalInfo("US", "USD");
		testDecimalInfo("IN", "USD");
		testDecimalInfo("HK", "HKD");
		testDecimalInfoCtryCdList();
		testDecimalInfoCurrCdInfo();
	}
	
	private static void testCurrencies(String countryCode)
	{
		// All output, including the lookups themselves, runs only when debug logging is enabled.
		if (log.isEnabledFor(Level.DEBUG))
		{
			log.debug("TEST Currencies: " + countryCode);
			log.debug("Currencies.getCurrencyCode(): " + Currencies.getCurrencyCode(countryCode));
			log.debug("Currencies.getCurrencyName(): " + Currencies.getCurrencyName(countryCode));
			log.debug("Currencies.getCurrencySymbol(): " + Currencies.getCurrencySymbol(countryCode));
		}
	}

	/**
	 * <p>Calls this method to retrieve all values from CountryDecimalIndicator XML. Decimal/NonDecimal info for
	 * all countries.</p> 
	 */
	private static void getAllCurrencyDecimalInfoFromXML() 
	{
		// Reads Country elements from a fixed file path. Each element's CountryCode and
		// DecimalIndicator fill a record, which addDecimalInfo stores in
		// testDecimalInfoByCountryCode.
		File xmlFile = new File("/temp/country_decimal_info.xml");
		  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		  DocumentBuilder dBuilder;
			try {
				// Turns off external general and parameter entities and entity reference expansion
				// before the builder is created, so every parse by that builder uses these
				// settings.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setExpandEntityReferences(false);
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				// A configuration failure or a parse failure logs at debug and returns, leaving
				// the test map unchanged.
				log.debug("new Doc builder failed");
				return;
			}
		  Document doc;
			try {
				doc = dBuilder.parse(xmlFile);
			} catch (SAXException e) {
				log.debug("builder.parse failed");
				return;
			} catch (IOException e) {
				log.debug("builder.parse failed");
				return;
			}

			doc.getDocumentElement().normalize();

			log.debug("Root element :" + doc.getDocumentElement().getNodeName());

			NodeList nList = doc.getElementsByTagName("Country");

			log.debug("-----------------------");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				CountryCurrency currency = new CountryCurrency();

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					log.debug("Country Code Code = " + getCountryCd("CountryCode", eElement, currency));  
					log.debug("Decimal Indicator = " + getDecimalInfo("DecimalIndicator", eElement, currency));					
				}
				
				// Called for every node, after the element branch has set the country code and
				// indicator.
				Currencies.getInstance().addDecimalInfo(currency);
			}
			
			
	}

	/**
	 * Takes the text of the first matching child element. An empty element gives NA, and a Country
	 * element without the tag throws NullPointerException at item(0).
	 */
	private static String getCountryCd(String sTag, Element eElement, CountryCurrency currency) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

		Node nValue = nlList.item(0);
		if (nValue != null)
		{
			currency.setCountryCode(nValue.getNodeValue());			
		}
		else
		{
			currency.setCountryCode("NA");
		}

		return currency.getCountryCode();
	}
	
	private static String getDecimalInfo(String sTag, Element eElement, CountryCurrency currency) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

		Node nValue = nlList.item(0);
		// Y in any letter case gives "true"; N, any other text or an empty element gives "false".
		if (nValue != null && nValue.getNodeValue().equalsIgnoreCase("Y"))
		{
			currency.setHasDecimal("true");			
		}
		else
		{
			currency.setHasDecimal("false");
		}

		return currency.getHasDecimal();
	}	
	
	
	/**
	 * Returns a symbol from the test symbol map, or null for a null or unknown code.
	 */
	private String getCurrencySymbolByCurrencyCd(String currencyCode) {
		
		String decimalInfo = null;
		
		if(currencyCode != null)
		{			
			decimalInfo = testCurrencySymbolByCurrencyCode.get(currencyCode);			
			
		}
		return decimalInfo;
	}
	
	/**
	 * Returns the test decimal flag for a country, or null for a null or unknown code.
	 */
	private String getDecimalInfoByCountryCd(String countryCode) {
		
		String decimalInfo = null;
		
		if(countryCode != null)
		{			
			decimalInfo = testDecimalInfoByCountryCode.get(countryCode);			
			
		}
		return decimalInfo;
	}	
	
	/**
	 * Reads every row of the exchange-rate table, ordered by country code, and adds each one
	 * through addCountryCurrency. The live maps and the actual overrides therefore grow without
	 * being cleared first.
	 */
	public static void getTestAllCurrenciesFromDB() {

	    String sql = "";
	    PreparedStatement pStmt = null;
	    ResultSet rSet = null;
	    Connection con = null;

	    try {
	    	// Loads the JDBC driver class by name before the connection is opened.
	    	Class.forName("oracle.jdbc.driver.OracleDriver");
	    	con = DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1521:DEVDB", GlobalProperties.get("currencies.test.db.user"), GlobalProperties.get("currencies.test.db.password"));

	    	sql = "select src_curr_cd, src_ctry_cd, src_curr_nm, src_ctry_nm from ctry_curr_exchg_rate order by src_ctry_cd";

	    	pStmt = con.prepareStatement(sql);
	    	rSet = pStmt.executeQuery();

	    	while(rSet.next()) {
	    		CountryCurrency countryCurrency = new CountryCurrency();
	    		
	    		String src_curr_cd = rSet.getString(1);
	    		String src_ctry_cd = rSet.getString(2);
	    		String src_curr_nm = rSet.getString(3);
	    		String src_ctry_nm = rSet.getString(4);
	    		
    			countryCurrency.setCurrencyCode(src_curr_cd);
	    		countryCurrency.setCountryCode(src_ctry_cd);
	    		countryCurrency.setCurrencyName(src_curr_nm);
	    		countryCurrency.setCountryName(src_ctry_nm);
	    		
	    		// The symbol and decimal flag are filled only when the XML helpers have already
	    		// stored a value for the code; otherwise they stay empty strings.
	    		if(Currencies.getInstance().testCurrencySymbolByCurrencyCode.containsKey(src_curr_cd))
	    		{
	    			countryCurrency.setCurrencySymbol(Currencies.getInstance().getCurrencySymbolByCurrencyCd(src_curr_cd));
	    		}
	    		
	    		if(Currencies.getInstance().testDecimalInfoByCountryCode.containsKey(src_ctry_cd))
	    		{
	    			countryCurrency.setHasDecimal(Currencies.getInstance().getDecimalInfoByCountryCd(src_ctry_cd));
	    		}			

    			Currencies.getInstance().addCountryCurrency(countryCurrency);
	    	}        
	    } 
	    catch(Exception e) 
	    {

	    }
	    finally 
	    { 
	    	// Each close has its own try, so a failure, or a null left by an earlier failed step,
	    	// does not stop the remaining closes.
	    	try { rSet.close(); } catch (Exception ex1) { } 
	    	try { pStmt.close(); } catch (Exception ex2) { }
	    	try { con.close(); } catch (Exception ex3) { }
	    }
	}	
	
	private static void testDecimalInfo(String countryCode, String currencyCode)
	{
		// Logs the decimal flag looked up by country and, separately, by currency. The pair need
		// not match, as the call with IN and USD shows.
		if (log.isEnabledFor(Level.DEBUG))
		{
			log.debug("TEST Currencies Country Code: " + countryCode);
			log.debug("TEST Currencies Currency Code: " + currencyCode);
			log.debug("Currencies.getCountryDecimalInfo by country code: " + Currencies.getDecimalInfoByCtryCd(countryCode));
			log.debug("Currencies.getCountryDecimalInfo by currency code : " + Currencies.getDecimalInfoByCurrCd(currencyCode));
		}
	}	

	
	/**
	 * Logs the currency names by currency code.
	 */
	private static void testAllCurrenciesList()
	{
		log.debug("Currencies.getCurrencyCode(): " + Currencies.getCurrenciesList());
	}	
	
    private static void testAllCurrenciesSymbolList()
	{
		log.debug("Currencies.getCurrencyCode(): " + Currencies.getCurrenciesSymbolList());
	}	
	
	private static void testDecimalInfoCtryCdList()
	{
		log.debug("Currencies.getCurrencyCode(): " + Currencies.getDecimalInfoCtryCdList());
	}
	
	private static void testDecimalInfoCurrCdInfo()
	{
		log.debug("Currencies.getCurrencyCode(): " + Currencies.getDecimalInfoCurrCdList());
	}	
	

	private void addCurrencySymbol(CountryCurrency currency) {
		if (currency != null)
		{			
			// When a currency code appears in several rows, the last symbol read wins.
			testCurrencySymbolByCurrencyCode.put(currency.getCurrencyCode(), currency.getCurrencySymbol());
		}
	}
	
	/**
	 * <p>Adds the decimal info for countries using Country Code as key and having value TRUE or FALSE.</p> 
	 */
	private void addDecimalInfo(CountryCurrency currency) {
		if (currency != null)
		{			
			// Keyed by country code; a repeated country keeps the flag from its last element.
			testDecimalInfoByCountryCode.put(currency.getCountryCode(), currency.getHasDecimal());
			
			log.debug("testDecimalInfoByCurrencyCode size" + testDecimalInfoByCountryCode.size());
		}
	}	
		
	/**
	 * <p>Calls this method to retrieve all currency symbols by currency code from the currency codes XML.</p> 
	 */
	public static void getTestAllCurrencySymbolsFromXML() 
	{
		// Same parsing as getAllCurrencyDecimalInfoFromXML, but it reads row elements whose key
		// child holds the currency code and whose field child holds the symbol, storing them
		// through addCurrencySymbol.
		File xmlFile = new File("/temp/currency_codes.xml");
		  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		  DocumentBuilder dBuilder;
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setExpandEntityReferences(false);
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				log.debug("new Doc builder failed");
				return;
			}
		  Document doc;
			try {
				doc = dBuilder.parse(xmlFile);
			} catch (SAXException e) {
				log.debug("builder.parse failed");
				return;
			} catch (IOException e) {
				log.debug("builder.parse failed");
				return;
			}

			doc.getDocumentElement().normalize();

			log.debug("Root element :" + doc.getDocumentElement().getNodeName());

			NodeList nList = doc.getElementsByTagName("row");

			log.debug("-----------------------");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				CountryCurrency countryCurrency = new CountryCurrency();

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					log.debug("Currency Code = " + getCurrencyCd("key", eElement, countryCurrency));  
					log.debug("Currency Symbol = " + getCurrencySymbol("field", eElement, countryCurrency));
				}
				
				Currencies.getInstance().addCurrencySymbol(countryCurrency);
			}
			
			
	}
	
	/**
	 * An empty key element gives NA as the currency code; a row without the tag throws
	 * NullPointerException at item(0).
	 */
	private static String getCurrencyCd(String sTag, Element eElement, CountryCurrency currency) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

		Node nValue = nlList.item(0);
		if (nValue != null)
		{
			currency.setCurrencyCode(nValue.getNodeValue());
		}
		else
		{
			currency.setCurrencyCode("NA");
		}

		return currency.getCurrencyCode();
	}

	/**
	 * An empty field element gives NA as the symbol; a row without the tag throws
	 * NullPointerException at item(0).
	 */
	private static String getCurrencySymbol(String sTag, Element eElement, CountryCurrency currency) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

		Node nValue = nlList.item(0);
		if (nValue != null)
		{
			currency.setCurrencySymbol(nValue.getNodeValue());
		}
		else
		{
			currency.setCurrencySymbol("NA");
		}

		return currency.getCurrencySymbol();
	}	
	
	/**
	 * A non-static inner class, so it can only be created through a Currencies instance. Each
	 * construction loads currency.properties for the refdata application.
	 */
	public class CurrencyProperties extends FilePropertiesLoader 
	{	
		private final DeltaLogger LOGGER = new DeltaLogger(Currencies.class.getName());
		
		private String APPLICATION_NAME = "refdata";
			

		/**
		 * Separate from whatever loadProperties stores: getProperties returns this object, while
		 * get reads through getProperty.
		 */
		Properties props = new Properties();

		public CurrencyProperties() 
		{	
			
			loadProperties(APPLICATION_NAME, "currency.properties");
			LOGGER.log(DeltaLogger.INFO,"Currencies from local properties file: " ,this.getProperties());
				
		}


		@Override
		public Properties getProperties() 
		{
			return props;
		}

		public String get(String countryCode)
		{
			// Returns the raw pipe-separated entry for the country. addActualCurrencyMap treats a
			// null result as no override.
			String currencyDetails = getProperty(APPLICATION_NAME, countryCode);
			
			return currencyDetails;

		}
		
	}

	

}
