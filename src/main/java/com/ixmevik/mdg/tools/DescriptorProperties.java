/*
 * Declares the setting keys read by DescriptorConfig and DescriptorGetter, with their defaults.
 * There is one Integer per three-letter tool key, defaulting to "0" or "1", plus three tuning keys
 * for thread count, batch size and retry count. The static block fills the shared
 * ValueDescriptorHash that every DescriptorConfig adds to its container. It also fills a help
 * table keyed the same way. getHelpHash hands out that built-in help table whenever it has
 * entries.
 */
package com.ixmevik.mdg.tools;

import com.ixmevik.log.Log;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

public class DescriptorProperties {
    /**
     * The three-letter keys are matched against instrument tool ids:
     * DescriptorConfig.getDescriptorValue checks hasProperty with the tool id itself.
     */
    public static final String BAS = "BAS";
    public static final String BON = "BON";
    public static final String CER = "CER";
    public static final String CLA = "CLA";
    public static final String CLI = "CLI";
    public static final String COM = "COM";
    public static final String COU = "COU";
    public static final String CUR = "CUR";
    public static final String FTO = "FTO";
    public static final String FUN = "FUN";
    public static final String FUT = "FUT";
    /**
     * Besides being a setting key, DescriptorGetter uses it as the ToolList key whose value is the
     * fallback URI prefix for tools without one.
     */
    public static final String GEN = "GEN";
    public static final String GRA = "GRA";
    public static final String IGN = "IGN";
    public static final String INA = "INA";
    public static final String IND = "IND";
    public static final String INT = "INT";
    public static final String IPO = "IPO";
    public static final String MET = "MET";
    public static final String OPT = "OPT";
    public static final String POR = "POR";
    public static final String PRE = "PRE";
    public static final String STA = "STA";
    public static final String STO = "STO";
    public static final String UNK = "UNK";
    public static final String WAR = "WAR";
    
    /**
     * DescriptorGetter reads these through config.getInteger under exactly these strings.
     */
    public static final String NUMBER_THREADS = "NUMBER_THREADS";
    public static final String CHUNK_SIZE = "CHUNK_SIZE";
    public static final String MAX_RETRIES = "MAX_RETRIES";
    
    /**
     * Shared by every DescriptorConfig, because each constructor adds this one static instance.
     */
    protected static ValueDescriptorHash hash =
        new ValueDescriptorHash("DescriptorProperties");
    /**
     * Help text per key, filled by the static block below, so it already holds entries once the
     * class is loaded.
     */
    protected static Hashtable helpHash;
    
    static {
        // Each tool default of "0" or "1" equals DescriptorConfig's IGNORE_DESCRIPTOR or
        // GENERAL_DESCRIPTOR. No key here defaults to TOOL_DESCRIPTOR (2), so a tool-specific URI
        // needs a value set through DescriptorConfig.
        hash.put(BAS,
                new ValueDescriptor(BAS, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(BON,
                new ValueDescriptor(BON, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(CER,
                new ValueDescriptor(CER, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(CLA,
                new ValueDescriptor(CLA, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(CLI,
                new ValueDescriptor(CLI, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(COM,
                new ValueDescriptor(COM, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(COU,
                new ValueDescriptor(COU, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(CUR,
                new ValueDescriptor(CUR, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(FTO,
                new ValueDescriptor(FTO, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(FUN,
                new ValueDescriptor(FUN, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(FUT,
                new ValueDescriptor(FUT, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(GEN,
                new ValueDescriptor(GEN, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(GRA,
                new ValueDescriptor(GRA, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(IGN,
                new ValueDescriptor(IGN, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(INA,
                new ValueDescriptor(INA, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(IND,
                new ValueDescriptor(IND, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(INT,
                new ValueDescriptor(INT, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(IPO,
                new ValueDescriptor(IPO, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(MET,
                new ValueDescriptor(MET, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(OPT,
                new ValueDescriptor(OPT, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(POR,
                new ValueDescriptor(POR, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(PRE,
                new ValueDescriptor(PRE, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(STA,
                new ValueDescriptor(STA, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(STO,
                new ValueDescriptor(STO, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(UNK,
                new ValueDescriptor(UNK, "0",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        hash.put(WAR,
                new ValueDescriptor(WAR, "1",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 1));
        // The tuning keys default to 5 threads, 100 instruments per batch and 2 retries.
        // DescriptorGetter's own fallbacks of 5, 50 and 2 are used only when the config returns
        // null.
        hash.put(NUMBER_THREADS,
                new ValueDescriptor(NUMBER_THREADS, "5",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 2));
        hash.put(CHUNK_SIZE,
                new ValueDescriptor(CHUNK_SIZE, "100",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 2));
        hash.put(MAX_RETRIES,
                new ValueDescriptor(MAX_RETRIES, "2",
                        SimpleFactory.INTEGER_FACTORY,
                        "Integer", 2));

        // Every setting declared above gets an entry under the same key, so a caller can pair a
        // setting with its help text.
        helpHash = new Hashtable();
        helpHash.put(BAS,
                "Defines the behaviour for instruments with the BAS security type");
        helpHash.put(BON,
                "Defines the behaviour for instruments with the BON security type");
        helpHash.put(CER,
                "Defines the behaviour for instruments with the CER security type");
        helpHash.put(CLA,
                "Defines the behaviour for instruments with the CLA security type");
        helpHash.put(CLI,
                "Defines the behaviour for instruments with the CLI security type");
        helpHash.put(COM,
                "Defines the behaviour for instruments with the COM security type");
        helpHash.put(COU,
                "Defines the behaviour for instruments with the COU security type");
        helpHash.put(CUR,
                "Defines the behaviour for instruments with the CUR security type");
        helpHash.put(FTO,
                "Defines the behaviour for instruments with the FTO security type");
        helpHash.put(FUN,
                "Defines the behaviour for instruments with the FUN security type");
        helpHash.put(FUT,
                "Defines the behaviour for instruments with the FUT security type");
        helpHash.put(GEN,
                "Defines the behaviour for instruments with the GEN security type");
        helpHash.put(GRA,
                "Defines the behaviour for instruments with the GRA security type");
        helpHash.put(IGN,
                "Defines the behaviour for the instruments with the IGN security type");
        helpHash.put(INA,
                "Defines the behaviour for instruments with the INA security type");
        helpHash.put(IND,
                "Defines the behaviour for instruments with the IND security type");
        helpHash.put(INT,
                "Defines the behaviour for instruments with the INT security type");
        helpHash.put(IPO,
                "Defines the behaviour for instruments with the IPO security type");
        helpHash.put(MET,
                "Defines the behaviour for instruments with the MET security type");
        helpHash.put(OPT,
                "Defines the behaviour for instruments with the OPT security type");
        helpHash.put(POR,
                "Defines the behaviour for instruments with the POR security type");
        helpHash.put(PRE,
                "Defines the behaviour for instruments with the PRE security type");
        helpHash.put(STA,
                "Defines the behaviour for instruments with the STA security type");
        helpHash.put(STO,
                "Defines the behaviour for instruments with the STO security type");
        helpHash.put(UNK,
                "Defines the behaviour for instruments with the UNK security type");
        helpHash.put(WAR,
                "Defines the behaviour for instruments with the WAR security type");
        helpHash.put(NUMBER_THREADS, 
                "Defines the number of threads sharing the amount of descriptor requests");
        helpHash.put(CHUNK_SIZE, 
                "Defines the number of instrumens requested at once");
        helpHash.put(MAX_RETRIES, "Defines the number of retries for failed descriptor requests");
    }
    
    /**
     * Returns the shared instance itself, so a put on it affects every DescriptorConfig.
     */
    public static final ValueDescriptorHash getValueDescriptorHash() {
        return hash;
    }
    
    /**
     * Returns the built-in table whenever it holds entries. Only an empty table leads to loading a
     * Properties file from the HELP_URL property, which fits the return type because Properties
     * extends Hashtable. Any failure in that load, including a null or malformed URL, logs a
     * warning and returns the built-in table.
     */
    public static final Hashtable getHelpHash() {
        if (helpHash.size() > 0) {
            return helpHash;
        }
        
        String propUrl = hash.getProperty("HELP_URL", hash);
        
        try {
            Properties props = new Properties();
            props.load(new URL(propUrl).openConnection().getInputStream());
            
            return props;
        }
        catch (Exception exc) {
            if (Log.isWarnEnabled()) {
                Log.warn(DescriptorProperties.class.getName() +
                        ": could not open help from " + propUrl);
            }
        }
        
        return helpHash;
    }
}
