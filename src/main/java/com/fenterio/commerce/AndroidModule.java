package com.fenterio.commerce;

import nornelin.NornelinAndroidModule;

/**
 * Has no bindings of its own and only pulls in NornelinAndroidModule.
 */
@dagger.Module(includes = { NornelinAndroidModule.class })
public class AndroidModule {
}
