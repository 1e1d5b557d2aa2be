/*
 * Checks the encoding steps of the ad upload path in isolation: ProtoUtils' zip-then-encrypt round
 * trip with a numeric key, Base64 padding and rejection of bad input, Zip's null handling,
 * AdClient.truncate's 1024-char limit on nested strings with the receipt key exempt, and
 * CustomHostnameVerifier's check of the configured host. The hostname test swaps the process-wide
 * default HostnameVerifier and puts it back in a finally block.
 */
package com.amplitude.ext.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amplitude.api.CustomHostnameVerifier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class EncodingTest {

    @Test
    public void encryptedBodyComesBackOnlyWithItsKey() throws Exception {
        byte[] data = "{\"impression\":[{\"timeStamp\":1}]}".getBytes("UTF-8");
        // Double.MIN_VALUE gives the one-digit key text "1"
        for (double key : new double[]{Double.MIN_VALUE, 1.0, 123.456}) {
            // The body is zipped and then encrypted under the key; decrypting with the same key
            // must give back the exact bytes.
            byte[] body = ProtoUtils.zipAndEncrypt(data, key);
            assertArrayEquals(data, ProtoUtils.decryptAndUnzip(body, key));
            try {
                // One more than the key must not reproduce the data, whether it yields other bytes
                // or throws.
                assertFalse(Arrays.equals(data, ProtoUtils.decryptAndUnzip(body, key + 1)));
            } catch (Exception expected) {
                // a wrong key may also fail outright
            }
        }
    }

    @Test
    public void base64KeepsPaddingAndRejectsBadInput() {
        // Three input bytes map to four chars; two bytes still take four, with one = of padding,
        // and one byte takes two.
        assertEquals("TWE=", Base64.encode("Ma".getBytes()));
        assertEquals("TQ==", Base64.encode("M".getBytes()));
        assertEquals("TWFu", Base64.encode("Man".getBytes()));
        assertArrayEquals("Ma".getBytes(), Base64.decode("TWE="));
        assertArrayEquals("M".getBytes(), Base64.decode("TQ=="));
        // The first string has length 3, the second holds a non-ASCII letter and the third a star.
        for (String bad : new String[]{"TWE", "TW\u00e9=", "TW*="}) {
            try {
                Base64.decode(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // length not a multiple of 4, or a char outside the alphabet
            }
        }
    }

    @Test
    public void zipRoundTripsAndTurnsEmptyIntoNull() throws Exception {
        // Empty input zips to null and null unzips to null, so callers must handle null on both
        // sides.
        assertNull(Zip.zipBytes(new byte[0]));
        assertNull(Zip.unzipBytes(null));
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 'a');
        byte[] zipped = Zip.zipBytes(data);
        // 5000 identical bytes compress well, so the zipped form is shorter.
        assertTrue(zipped.length < data.length);
        assertArrayEquals(data, Zip.unzipBytes(zipped));
    }

    @Test
    public void truncateCutsLongStringsExceptReceipts() throws Exception {
        // A char array of 1500 NULs turned into 1500 x's gives a string longer than the 1024
        // limit.
        String longText = new String(new char[1500]).replace('\0', 'x');
        JSONObject object = new JSONObject()
                .put("text", longText)
                .put(LbeConstants.AMP_REVENUE_RECEIPT, longText)
                .put("nested", new JSONObject().put("text", longText))
                .put("list", new JSONArray().put(longText).put(7));
        // truncate edits the object in place and reaches into nested objects and arrays; the
        // non-string 7 is left as it is.
        new AdClient().truncate(object);
        assertEquals(1024, object.getString("text").length());
        assertEquals(1500, object.getString(LbeConstants.AMP_REVENUE_RECEIPT).length());
        assertEquals(1024, object.getJSONObject("nested").getString("text").length());
        assertEquals(1024, object.getJSONArray("list").getString(0).length());
        assertEquals(7, object.getJSONArray("list").getInt(1));
    }

    @Test
    public void hostnameVerifierTakesOnlyTheExactHostOfAFullUrlWithItsCertificate() {
        // the platform's verifier stands in for the certificate check: it passes the hosts listed
        List<String> certified = new ArrayList<>(Arrays.asList("ads.example.com", "ADS.example.com",
                "other.example.com", "platform.ok"));
        // The default verifier is process-wide static state, so it is saved here and restored in
        // finally.
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        // Only hosts in the list pass the default check, which the removal below changes mid-test.
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> certified.contains(hostname));
        try {
            // Built from a full URL, the verifier accepts only the exact, case-sensitive host, and
            // only if the default check also passes, as the upper-case and other hosts show.
            CustomHostnameVerifier verifier = new CustomHostnameVerifier("https://ads.example.com/upload");
            assertTrue(verifier.verify("ads.example.com", null));
            assertFalse(verifier.verify("ADS.example.com", null));
            assertFalse(verifier.verify("other.example.com", null));
            // the configured host, with a certificate issued for another host
            certified.remove("ads.example.com");
            assertFalse(verifier.verify("ads.example.com", null));
            // a bare host isn't a URL: the platform's verifier decides
            CustomHostnameVerifier bare = new CustomHostnameVerifier("ads.example.com");
            assertTrue(bare.verify("platform.ok", null));
            // Removed from the list above, this host now fails the default check, which the bare
            // verifier follows.
            assertFalse(bare.verify("ads.example.com", null));
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
        }
    }
}
