/*
 * Round-trips a campaign the way a notification click carries it. reloadedTemplate builds a
 * PACampaign holding one template from single-quoted JSON, which org.json accepts. It then writes
 * the campaign with toJSON, parses the result into a new PACampaign and returns its selected
 * template. Each test checks that one part of the template survives this trip.
 */
package mobi.zallefen.models;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A campaign as a notification's click carries it: written with toJSON, read back as PAActivity reads it. */
@RunWith(RobolectricTestRunner.class)
public class PACampaignJsonTest {

    private static PATemplate reloadedTemplate(String templateJson) throws Exception {
        PACampaign campaign = new PACampaign(new JSONObject("{'c_id':'c1','templates':[" + templateJson + "]}"));
        // The string form is parsed again, as PAActivity reads a campaign.
        return new PACampaign(new JSONObject(campaign.toJSON().toString())).getSelectedTemplate();
    }

    @Test
    public void theTemplatesDisplayFlagsSurviveTheRoundTrip() throws Exception {
        PATemplateSettings settings = reloadedTemplate("{'t_id':'t1','l_id':'buttons_bottom','weight':1,'settings':{"
                + "'small_share_button':true,'big_share_button':true,'small_view':true,'build_without_image':true,'drag_to_expand':true},"
                + "'features':[{'type':'no_enrich','position':1}]}").getSettings();
        assertTrue(settings.isShowSmallShareButton());
        assertTrue(settings.isShowBigShareButton());
        assertTrue(settings.isShowSmallView());
        assertTrue(settings.isBuildWithoutMainImage());
        assertTrue(settings.isShowDragToExpand());
    }

    @Test
    public void aTemplateWithoutFeaturesHasNoneAtAnyPosition() throws Exception {
        PATemplate template = reloadedTemplate("{'t_id':'t1','l_id':'buttons_bottom','weight':1,'settings':{},'features':[]}");
        // An empty features list gives null for any position, including an out-of-range one like
        // -1.
        assertNull(template.getFeatureByPosition(-1));
        assertNull(template.getFeatureByPosition(1));
    }
}
