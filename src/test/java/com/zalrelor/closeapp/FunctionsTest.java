/*
 * Tests two parts of Functions. First, encrypt yields lowercase hex that decrypt turns back into
 * the input, while decrypt passes plain server error text through unchanged and maps null to an
 * empty string. Second, against the stub server, phone verification refuses a wrong code and
 * answers the right one with the user's encrypted name and a non-empty session.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelor.closeapp.other.Functions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    private final Functions f = new Functions();

    @Test
    public void encryptedTextIsUrlSafeAndDecryptsBack() {
        // The input mixes a space, +, / and a non-ASCII letter, all characters a URL would need
        // escaped, to show the hex output has none of them.
        String secret = f.encrypt("0244 123+456/é");
        assertTrue(secret.matches("[0-9a-f]+"));
        assertEquals("0244 123+456/é", f.decrypt(secret));
        assertEquals("Error occurred! Http Status Code: 500", f.decrypt("Error occurred! Http Status Code: 500"));
        assertEquals("", f.decrypt(null));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneGivesASession() throws Exception {
        StubServer.start();
        String id = f.decrypt(f.verify_phone("Kwame", "0501234567").getString("id"));
        String code = StubServer.lastCode("0501234567");
        // The wrong code is picked so it always differs from the real one: "1111" when the real
        // code happens to be "0000", otherwise "0000".
        JSONObject wrong = f.verify_code(id, code.equals("0000") ? "1111" : "0000", 0.0, 0.0);
        assertEquals(0, wrong.getInt("success"));
        JSONObject right = f.verify_code(id, code, 0.0, 0.0);
        assertEquals(1, right.getInt("success"));
        assertEquals("Kwame", f.decrypt(right.getString("name")));
        assertTrue(!f.decrypt(right.getString("session")).isEmpty());
    }
}
