package com.belsavio.stubs;

import org.robolectric.annotation.Implements;

/**
 * Host set-up, not app code: Robolectric's own ShadowBasicTagTechnology fakes connect() without
 * asking the tag, so a later write finds no connection. This empty shadow, named in
 * robolectric.properties, replaces it, so the real android.nfc.tech code talks to the tag.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealTagTechnologyShadow {
}
