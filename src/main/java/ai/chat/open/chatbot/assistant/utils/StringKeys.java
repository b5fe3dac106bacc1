/*
 * Exposes forty-three static getters. Each one passes a fixed string literal to
 * AppUtils.aesDecrypt and returns the result. Nothing is cached: every call decodes again, and the
 * result depends entirely on AppUtils.
 */
package ai.chat.open.chatbot.assistant.utils;

/**
 * Accessors that each decode an embedded string through {@link AppUtils}.
 */
public class StringKeys {

    /**
     * Public, static and mutable, so any class can read or assign this value. It is shared across
     * the whole process.
     */
    public static String cachedValue = "";
    /**
     * Starts as false. Like cachedValue, it is open to writes from any class.
     */
    public static boolean cachedFlag = false;

    /**
     * Calls the decoder afresh on every invocation, so repeated calls repeat the work. The other
     * getters follow the same pattern with their own literal.
     */
    public static String getKeyString01() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString02() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString03() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString04() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString05() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString06() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString07() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString08() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString09() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString10() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString11() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString12() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString13() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString14() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString15() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString16() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString17() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString18() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString19() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString20() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString21() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString22() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString23() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString24() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString25() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString26() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString27() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString28() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString29() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString30() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString31() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString32() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString33() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString34() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString35() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString36() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString37() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString38() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString39() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString40() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString41() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString42() {
        return AppUtils.aesDecrypt("");
    }
    public static String getKeyString43() {
        // The last getter in the sequence. Getters are numbered 01 to 43 with no gaps, so a new
        // one would be 44.
        return AppUtils.aesDecrypt("");
    }
}
