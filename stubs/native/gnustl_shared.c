/* Stand-in for the C++ runtime library gnustl_shared that the terminal wrapper loads before the
 * terminal SDK on Android (IngenicoRbaWrapper.initializeRbaSdk). The terminal SDK stand-in is
 * Java, so nothing is called here: the build makes an empty libgnustl_shared.so of it, which
 * System.loadLibrary finds on -Djava.library.path=${build.dir}/native. */
