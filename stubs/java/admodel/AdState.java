package admodel;

/**
 * Stand-in for the ad SDK's load state of an ad placement (the SDK is not here). Only named as a type.
 */
public class AdState {
}
