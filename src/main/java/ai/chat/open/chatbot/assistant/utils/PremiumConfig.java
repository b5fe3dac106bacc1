/*
 * Holds one constant that premium checks can fall back on.
 */
package ai.chat.open.chatbot.assistant.utils;

public class PremiumConfig {
    // The premium state reported when no valid subscription is found: a purchase check, so false.
    public static final boolean fallbackPremium = false;
}
