/*
 * Tests SetJsonData.getJson with the stub server running. A list under key "01" is parsed into
 * NodeResource items in order; an item with an image address gets a drawable and one without gets
 * none; getAllList keeps the raw fields. The second test needs no server: a list under "res" is
 * read too, while an empty list or text that is not JSON gives null.
 */
package com.solvilor.greenw.student.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solvilor.greenw.student.TestSupport;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetJsonDataTest {

    @Test
    public void readsTheListWithItsImages() throws Exception {
        // The stub is set as proxy, so the image url in the first item is answered locally when
        // getDraw's image is loaded.
        StubServer stub = TestSupport.stub(new File("stubs/data/files"));
        try {
            SetJsonData data = new SetJsonData();
            ArrayList<NodeResource> list = data.getJson("{\"01\":[{\"ResourceName\":\"复习\",\"Res_address\":\"http://a.example/1\","
                    + "\"Res_image\":\"http://www.schoolapp.example/img/notice.png\"},{\"ResourceName\":\"课文\",\"Res_address\":\"http://a.example/2\"}]}");
            assertEquals(2, list.size());
            assertEquals("复习", list.get(0).getResourceName());
            assertEquals("http://a.example/2", list.get(1).getRes_address());
            assertNotNull(list.get(0).getDraw());
            assertNull(list.get(1).getDraw());
            assertEquals("http://a.example/1", data.getAllList().get(0).get("Res_address"));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void fallsBackToResAndFailsWithNull() {
        SetJsonData data = new SetJsonData();
        ArrayList<NodeResource> list = data.getJson("{\"res\":[{\"ResourceName\":\"课文\",\"Res_address\":\"http://a.example/2\"}]}");
        assertEquals(1, list.size());
        assertEquals("课文", list.get(0).getResourceName());
        // An empty array also yields null, so a null result alone does not tell missing data apart
        // from a parse error.
        assertNull(data.getJson("{\"02\":[]}"));
        assertNull(data.getJson("not json"));
    }
}
