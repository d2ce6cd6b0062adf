// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), an outside ad service no registry serves.
package com.appharbr.sdk.engine;

public enum AdSdk { ADMOB }
