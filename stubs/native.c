/* Stand-in for the engine's native libraries (ImSDK, fmodex, fmodevent, horque): empty, so that System.loadLibrary succeeds. */
