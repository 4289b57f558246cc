/*
 * Runs DAO against Robolectric's SQLite: each test opens it and seeds rows 0–2, two of which share
 * the url u1, then closes it. The counts below assume each test starts with an empty table.
 */
package com.fentevia.lockscreen.app.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {
    private final DAO dao = new DAO(RuntimeEnvironment.getApplication());

    @Before
    public void open() {
        dao.open();
        // The three-argument LockImage leaves the state "NEW", which the first test asserts for
        // row 0.
        dao.insertImage(new LockImage(0, "u1", "11"));
        dao.insertImage(new LockImage(1, "u1", "12", "SEEN"));
        dao.insertImage(new LockImage(2, "u2", "13"));
    }

    @After
    public void close() {
        dao.close();
    }

    @Test
    public void insertedLinksComeBackByListIdAndCount() {
        LinkedList<LockImage> all = dao.getAll();
        assertEquals(3, dao.counter());
        // Index 1 is the second row inserted, so getAll keeps insertion order.
        assertEquals(1, all.get(1).getId());
        assertEquals("u1", all.get(1).getSrc());
        assertEquals("12", all.get(1).getPost_id());
        assertEquals("SEEN", all.get(1).getState());
        assertEquals("NEW", all.get(0).getState());
        assertEquals("u2", dao.getLink(2));
        assertNull(dao.getLink(7));
    }

    @Test
    public void updateSetsTheStateOfEveryRowWithThatUrlOnly() {
        // Rows are matched by url only: id 9 and post 99 are ignored, so both u1 rows become SHOWN
        // and keep their own ids and post ids.
        dao.updateImage(new LockImage(9, "u1", "99", "SHOWN"));

        LinkedList<LockImage> all = dao.getAll();
        assertEquals("SHOWN", all.get(0).getState());
        assertEquals("SHOWN", all.get(1).getState());
        assertEquals("NEW", all.get(2).getState());
        assertEquals(0, all.get(0).getId());
        assertEquals("11", all.get(0).getPost_id());
    }

    @Test
    public void dropAllAndUpgradeEmptyTheTable() {
        dao.dropAll();
        assertEquals(0, dao.getAll().size());

        dao.insertImage(new LockImage(0, "u1", "11"));
        LinksDB helper = new LinksDB(RuntimeEnvironment.getApplication());
        // A second helper on the same database upgrades from version 1 to 2, and the still-open
        // dao then counts zero rows, so the upgrade discards stored rows.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertEquals(0, dao.counter());
    }
}
