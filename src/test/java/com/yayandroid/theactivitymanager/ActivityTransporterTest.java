/*
 * Checks ActivityTransporter's extras and target class through its public getters only.
 */
package com.yayandroid.theactivitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ActivityTransporterTest {

    @Test
    public void extrasStartOnTheFirstAddAndChainKeepingDuplicates() {
        ActivityTransporter transporter = new ActivityTransporter(String.class);
        // Extras are null, not an empty collection, until the first addExtra.
        assertNull(transporter.getExtras());
        assertSame(transporter, transporter.addExtra("url", "/a").addExtra("url", "/b"));
        // Two adds under the same key give a size of 2, so a repeated key is kept, not replaced.
        assertEquals(2, transporter.getExtras().size());
        assertEquals(String.class, transporter.toClazz());
    }
}
