/*
 * Tests the preference-backed student store. Per-student values are saved under the element name
 * joined to the student id. A miss returns the last value this instance read, which starts as "-".
 * clearAll removes values but not string lists. Fresh instances read from storage and start with
 * their own "-".
 */
package com.evdarel.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StudentDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StudentDataStore store = new StudentDataStore(context);

    @Test
    public void studentValuesAreKeyedByElementAndStudentId() {
        store.putStudentValue("name", "Asha", "1");
        store.putStudentValue("name", "Ravi", "2");

        assertEquals("Asha", store.getStudentValue("name", "1"));
        assertEquals("Ravi", store.getStudentValue("name", "2"));
        // The per-student key is the element, an underscore and the id, so getValue can reach it
        // directly.
        assertEquals("Asha", store.getValue("name_1"));
    }

    @Test
    public void missingKeyReturnsLastValueReadByEitherGetter() {
        store.putStudentValue("name", "Asha", "1");

        // No read has happened yet on this instance, so the miss gives the initial "-".
        assertEquals("-", store.getValue("missing"));
        assertEquals("Asha", store.getStudentValue("name", "1"));
        // After the read of "Asha", any miss on this instance returns that value, whether it goes
        // through getValue or getStudentValue.
        assertEquals("Asha", store.getValue("missing"));
        assertEquals("Asha", store.getStudentValue("name", "9"));
        // Other instances keep their own last value.
        assertEquals("-", new StudentDataStore(context).getValue("missing"));
    }

    @Test
    public void clearAllEmptiesValuesButKeepsStringLists() {
        store.putValue("CURRENT_STUDENT_SELECTED", "7");
        store.putStudentValue("name", "Asha", "7");
        store.putStringList(new ArrayList<>(Arrays.asList("a", "b")), "ids");

        store.clearAll();

        // A fresh instance shows what was kept in storage and has no earlier read to return on a
        // miss.
        StudentDataStore fresh = new StudentDataStore(context);
        assertEquals("-", fresh.getValue("CURRENT_STUDENT_SELECTED"));
        assertEquals("-", fresh.getStudentValue("name", "7"));
        assertEquals(Arrays.asList("a", "b"), fresh.getStringList("ids"));
    }

    @Test
    public void stringListRoundTripsAndUnknownKeyIsNull() {
        // The empty string and the value with a space both survive the round trip, and the order
        // is kept.
        store.putStringList(new ArrayList<>(Arrays.asList("x", "", "z z")), "list");

        assertEquals(Arrays.asList("x", "", "z z"), store.getStringList("list"));
        assertNull(store.getStringList("never-stored"));
    }
}
