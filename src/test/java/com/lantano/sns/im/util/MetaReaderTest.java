package com.lantano.sns.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IM keys that the app copies into its settings at start come from the manifest's meta-data. */
@RunWith(RobolectricTestRunner.class)
public class MetaReaderTest {

    @Test
    public void readsTheManifestKeysAndNullForAnUnknownOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("lantano", MetaReader.readMetaData(context, "com.lantano.sns.im.appid"));
        assertEquals("chat", MetaReader.readMetaData(context, "com.lantano.sns.im.etpid"));
        assertNull(MetaReader.readMetaData(context, "no.such.key"));
    }
}
