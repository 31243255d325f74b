package cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model;

/**
 * Settings held by CryptoConfig.settings.
 */
public class CallSettings {
}
