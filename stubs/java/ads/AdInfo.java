package ads;

/**
 * Stand-in for the ad SDK's basic ad information (the SDK is not here). Only handed on as a value.
 */
public class AdInfo {
}
