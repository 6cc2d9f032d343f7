/*
 * Checks how URL templates are filled. A value is taken from the given map first, then from a
 * default written in the template, then from the default properties. Optional placeholders marked
 * with ? are dropped when absent, and a required placeholder that has no value fails. Arrays and
 * collections repeat a parameter, and a map expands to name[key] pairs.
 */
package dk.tallazo.android.core.urltemplate;

import static org.junit.Assert.assertEquals;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.MpxConnector;
import dk.tallazo.android.core.MpxConstants;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandardApplication.class)
public class URLTemplateTest {

    /** syncApp runs without values of its own: the default properties, the defaults and the fixed values fill it; the absent optional clientAttr.map is left out. */
    @Test
    public void syncAppTemplateIsFilledFromDefaultProperties() throws Exception {
        Properties props = Properties.getDefaultProperties();
        String deviceId = props.get("clientToken.deviceID", null);
        // The validator is computed here from the same device id, so the test does not depend on
        // that id's value. "text/json" appears encoded as text%2Fjson, and the optional
        // clientAttr.map is absent from the expected string.
        assertEquals("http://demo.sync.example/mpxmob/async?methodId=syncApp&clientToken.deviceID=" + deviceId
                + "&clientToken.requestValidator=" + MpxConnector.getMpxValidator(deviceId)
                + "&clientToken.versionName=dk.tallazo.android.soccer.tipsbladet&clientToken.srcType=5&controllerId=mobileApp"
                + "&svcId=_mobileServicePortlet&contentType=text%2Fjson&clientToken.versionNR=1.0&renderTpl=.js&locale="
                + props.get("locale", null),
                RequestFactory.getInstance().getRequest(MpxConstants.URL_TEMPLATE_KEY_SYNC_APP).getURIString(null));
    }

    @Test(expected = TallazoException.class)
    public void missingRequiredValueFails() throws Exception {
        // The absent optional a is skipped; the absent required noSuchValue is what raises
        // TallazoException.
        new URLTemplate("http://h.example/p?a=${a?}&b=${noSuchValue}").getParamList(new HashMap<String, Object>());
    }

    /** A given value beats the default; arrays and collections repeat the parameter, a map gives name[key]. */
    @Test
    public void givenValuesRepeatAndMapsNameTheirKeys() throws Exception {
        Map<String, Object> aux = new HashMap<String, Object>();
        aux.put("id", 7);
        aux.put("actions", new String[] { "a", "b" });
        aux.put("tags", Arrays.asList("x"));
        aux.put("clientAttr.map", Collections.singletonMap("visibility.profile", "AUTHENTICATED"));
        aux.put("renderTpl", ".xml");
        // In ${renderTpl!.js}, .js is the template's default. The given .xml replaces it, as the
        // expected URL shows.
        URLTemplate template = new URLTemplate("http://h.example:8080/items/${id}?actions=${actions}&tags=${tags?}"
                + "&clientAttr.map=${clientAttr.map?}&renderTpl=${renderTpl!.js}");
        // The brackets of the map form come out encoded as %5B and %5D. The port and the path
        // value 7 are kept as given.
        assertEquals("http://h.example:8080/items/7?actions=a&actions=b&tags=x"
                + "&clientAttr.map%5Bvisibility.profile%5D=AUTHENTICATED&renderTpl=.xml", template.getURI(aux).toString());
    }
}
