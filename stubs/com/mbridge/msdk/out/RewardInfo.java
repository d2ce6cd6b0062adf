// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
package com.mbridge.msdk.out;

public class RewardInfo {}
