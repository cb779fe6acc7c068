/*
 * Serves configuration values by machine name, optional instance number and option name, read from
 * INI data: a bundled defaults resource and one config file from disk. initialize loads the
 * defaults, then the config file, then configures log4j from that file's logging section; get
 * resolves each request through its sources in turn and caches the result for five seconds per
 * key. All state is static and shared by every caller, held in plain HashMaps with no locking.
 */
package cz.aldano.commons.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.PropertyConfigurator;
import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Trida udrzuje lokalni kopii nastaveni.
 * Order:
 * {user.home}/.docfix/docfix.cfg
 * /etc/docfix/docfix.cfg
 *
 */
public class ConfigManager {

  /**
   * Stays null if the defaults resource is missing, and every default lookup then logs a severe
   * message.
   */
  private static Ini defaultIni;
  private static Ini cfgFileIni;
  /**
   * Keyed by getKey, e.g. worker:h1:-1:port for machine worker on host h1, no instance and option
   * port.
   */
  private static HashMap<String,ConfigValue> valueCacheMap = new HashMap<String, ConfigValue>();
  /**
   * Both section maps go from a section name with spaces removed to the name as written in the
   * file, so a section titled worker @ h1 matches the lookup name worker@h1.
   */
  private static HashMap<String,String> defaultSections = new HashMap<String, String>();
  private static HashMap<String,String> cfgFileSections = new HashMap<String, String>();

  private static String hostName;

  /**
   * Seconds a cached value stays valid before get reloads it.
   */
  private static final int configValuesExpirationTime = 5;
  private static final int configRequestTimeout = 15;
  private static final int configRequestTries = 3;


  static private boolean managerInitialized = false;

  static {
    // hostName feeds both the cache key and the host-specific section names; if the lookup fails
    // it stays null and those strings contain the text null.
    try {
      InetAddress addr = InetAddress.getLocalHost();
      hostName = addr.getHostName();
    } catch (IOException ex) {
      Logger.getLogger(ConfigManager.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  private static boolean loadDefaultConfig() throws IOException {
    InputStream in = ConfigManager.class.getResourceAsStream( "/net/docfix/common/config/defaults.cfg");
    if(in==null) {
      Logger.getLogger(ConfigManager.class.getName()).warning("Can't load default config!");
      return false;
    }

    defaultIni = new Ini(in);
    // Clearing before refilling drops section names from an earlier load.
    defaultSections.clear();

    for (Map.Entry<String,Profile.Section> entry : defaultIni.entrySet()) {
          String cur_sectionName = entry.getKey();

          defaultSections.put(cur_sectionName.replace(" ", ""), cur_sectionName);
    }

    return true;
  }

  /**
   * Nacte prvni existujici a citelny konfiguracni soubor a nastavi loggery.
   */
  public static void initialize() throws IOException {
    // Only the first file that exists and is readable is loaded; if neither does, loggers are not
    // set up and isInitialized stays false, yet get still answers from the defaults.
    File[] cfgs = new File[] {
      new File( System.getProperty("user.home") + "/.docfix/docfix.cfg"),
      new File("/etc/docfix/docfix.cfg")
    };

    loadDefaultConfig();
    for(File f : cfgs) {
      if(f.exists() && f.canRead()) {
        loadConfig(f);
        setupLoggers();
        return;
      }
    }
  }

  /**
   * Loads the given path without checking that it exists, replacing any config file loaded
   * earlier.
   */
  public static void initialize(String config_file_path) throws IOException {
    loadDefaultConfig();
    loadConfig(new File(config_file_path));
    setupLoggers();
  }

  private static void loadConfig(String cfg_file_name) throws IOException {
      loadConfig(new File(cfg_file_name));
  }

  /**
   * Replaces the previous config file and its section map, and marks the manager initialized.
   */
  public static void loadConfig(File cfg_file) throws IOException {
      cfgFileIni = new Ini(cfg_file);

      cfgFileSections.clear();

      for (Map.Entry<String,Profile.Section> entry : cfgFileIni.entrySet()) {
          String cur_sectionName = entry.getKey();

          cfgFileSections.put(cur_sectionName.replace(" ", ""), cur_sectionName);
      }

    managerInitialized = true;
  }

  public static ConfigValue get(String machineName, String optionName) throws ValueNotFoundException {
    return get(machineName,-1,optionName);
  }

  /**
   * instanceNo is -1 when called through the two-argument overload.
   */
  public static ConfigValue get(String machineName, int instanceNo, String optionName) throws ValueNotFoundException {
    String key = getKey(machineName,hostName,instanceNo,optionName);

    // Example: an entry stamped at 1000 ms and read at 6001 ms is 5001 ms old, over the 5000 ms
    // limit, so it is dropped and reloaded below.
    if(valueCacheMap.containsKey(key)) {
      // Check whether the cache entry didn't expire
      if(Calendar.getInstance().getTimeInMillis()-valueCacheMap.get(key).timestamp>configValuesExpirationTime*1000) {
        valueCacheMap.remove(key);

      }
    }

    if(!valueCacheMap.containsKey(key)) {

      // Sources are tried in order and the first non-null value wins, so an option in the config
      // file hides the same option in the defaults.
      String cval = getValueFromServer(machineName,optionName,instanceNo);

      if(cval==null) {
        cval = getValueFromConfigFile(machineName,optionName,instanceNo);
        if(cval==null) {
          cval = getValueFromDefaultConfig(machineName,optionName,instanceNo);
        }
      }

      // A missing value is not cached, so each later request for it searches the sources again and
      // throws again.
      if(cval==null) {
        String msg = "Requested config value (" + key + ") doesn't exists !!";

        throw new ValueNotFoundException(msg);
      } else {
        valueCacheMap.put(key,new ConfigValue(cval));
      }
    }

    // Callers share the cached ConfigValue object, whose fields are public.
    return valueCacheMap.get(key);
  }

  private static String getValueFromServer(String machineName, String optionName, int instanceNo) {
    return null;
  }

  private static String getValueFromConfigFile(String machineName, String optionName, int instanceNo) {
    if(cfgFileIni==null)
      return null;
    return getInternally(machineName, optionName, instanceNo, cfgFileIni, cfgFileSections);
  }

  private static String getValueFromDefaultConfig(String machineName, String optionName, int instanceNo) {
    if(defaultIni==null) {
      Logger.getLogger(ConfigManager.class.getName()).severe("Default config load failed! Can't get default value.");
      return null;
    }
    return getInternally(machineName, optionName, instanceNo, defaultIni, defaultSections);
  }

  /**
   * Picks the most specific section present: machine:instance@host, then machine@host, then plain
   * machine, so worker:2@h1 beats worker@h1. Once a section is chosen, an option absent from it
   * does not fall back to the less specific sections.
   */
  private static String getInternally(String machineName, String optionName, int instanceNo, Ini ini, HashMap<String,String> sections){
            String sectionName  = String.format("%s", machineName);
            String sectionName_h  = String.format("%s@%s", machineName,hostName);
            String sectionName_ih = String.format("%s:%d@%s", machineName, instanceNo,hostName);

            if(sections.containsKey(sectionName_ih))
              return  ini.get(sections.get(sectionName_ih), optionName);
            else if(sections.containsKey(sectionName_h))
              return  ini.get(sections.get(sectionName_h), optionName);
            else if(sections.containsKey(sectionName))
              return ini.get(sections.get(sectionName), optionName);
            else
              return null;
  }

  private static String getKey(String machineName,String hostName, int instanceNo, String optionName) {
    return String.format("%s:%s:%d:%s", machineName, hostName, instanceNo, optionName);
  }

  public static boolean isInitialized() {
    return managerInitialized;
  }

  /**
   * Needs a loaded config file; copies only keys starting with log4j. from its logging section
   * into a temporary properties file, because PropertyConfigurator.configure is given a file path
   * here, then deletes that file.
   */
  private static void setupLoggers() throws IOException {
    File tmp = File.createTempFile("log4j", ".properties");
    tmp.deleteOnExit();
    FileWriter w = new FileWriter(tmp);
    Map<String,String> m = cfgFileIni.get("logging");
    for(String keyname : m.keySet()) {
      if(keyname.startsWith("log4j.")) {
        w.append(String.format("%s=%s\n", keyname, m.get(keyname)));
      }
    }
    w.close();

    PropertyConfigurator.configure(tmp.getAbsolutePath());

    tmp.delete();
  }
}
