package com.tellalin.sdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.CampaignCard;
import com.tellalin.sdk.models.adcampaign.CampaignDetails;
import com.tellalin.sdk.models.adcampaign.RewardedCampaign;
import com.tellalin.sdk.models.adcampaign.StandardCampaign;
import com.tellalin.sdk.net.OfferCallback;
import com.tellalin.server.AdServerStandIn;
import com.tellalin.vast.VastParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CampaignParserTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AdConfig rewarded = AdConfig.createWith("home", true, AdFormat.VIDEO);

    private static AdNetworkInfo network(int type) throws Exception {
        return new AdNetworkInfo(new JSONObject("{name:'n" + type + "',type:" + type + ",ad_format:"
                + AdFormat.VIDEO.getValue() + "}"));
    }

    private static final String OFFER = "{status:'1',others:[{campaign_form_type:'video',campaign_form_url:'http://m/v.mp4',"
            + "offer_id:'o1',skip:'5',vc:'10',gratification_info:'Watch',gratification_time:3,video_click_thru:'http://click',"
            + "nielsen_key:'k',nielsen_url:'http://n',nielsen_ci:'ci',nielsen_ca:'ca',"
            + "extra_actions:'[{action:\"share\",icon:\"http://i\",click_tracker:[\"http://x\"]}]',"
            + "trackers:{start:['http://t/start'],gratification:['http://t/g']},"
            + "cards:[{id:'1',duration:'00:00:05',url:'http://m/c.png',creativeType:'image',"
            + "clicks:{clickThrough:'http://go',clickTracking:['http://t/cc']},creativeView:['http://t/cv']},"
            + "{id:'2',duration:'00:00:10',url:'http://m/c.html',creativeType:'html',trackingEvents:{close:['http://t/cl']}},"
            + "{id:'',url:'http://m/dropped.png'}]}]}";

    @Test
    public void jsonOfferBecomesCampaignWithCardsAndTrackers() throws Exception {
        AdCampaign c = CampaignParser.parseCampaignResponse(OFFER, ctx, network(1), rewarded);
        assertTrue(c instanceof CampaignDetails);
        assertEquals("o1", c.getOfferId());
        assertEquals("http://m/v.mp4", c.getCampaignFormUrl());
        assertEquals(5, c.getSkip());
        assertEquals("10", c.getVc());
        assertEquals(3, c.getGratificationTime());
        assertEquals("Watch", c.getGratificationMessage());
        assertEquals("http://click", c.getVideoClickUrl());
        assertEquals("k", c.getNielsenInfo().getKey());
        assertEquals("http://x", c.getVideoExtraActions().get(0).getClickTrackers().get(0));
        assertEquals(Arrays.asList("http://t/start"), c.getTrackers().get("start"));
        CampaignCard start = c.getCard(1), end = c.getCard(2);
        assertEquals("http://m/c.png", start.getImageUrl());
        assertEquals(5, start.getDuration());
        assertEquals("http://go", start.getClickUrl());
        assertEquals(Arrays.asList("http://t/cc"), start.getEventUrls().get("clickTracking"));
        assertEquals("http://m/c.html", end.getCreativeUrl());
        assertEquals(10, end.getTimeoutSeconds());
        assertEquals(Arrays.asList("http://t/cl"), end.getEventUrls().get("close"));
        assertEquals(2, c.getCards().size());
        // errors: no offer id, no video url, status not 1, not JSON
        assertNull(CampaignParser.parseCampaignResponse(OFFER.replace("offer_id:'o1'", "offer_id:''"), ctx, network(1), rewarded));
        assertNull(CampaignParser.parseCampaignResponse(OFFER.replace("http://m/v.mp4", ""), ctx, network(1), rewarded));
        assertNull(CampaignParser.parseCampaignResponse(OFFER.replace("status:'1'", "status:'0'"), ctx, network(1), rewarded));
        assertNull(CampaignParser.parseCampaignResponse("<html>", ctx, network(1), rewarded));
    }

    static final String LINEAR = "<VAST version=\"3.0\"><Ad id=\"v1\"><InLine><Impression>http://t/imp</Impression><Creatives><Creative>"
            + "<Linear skipoffset=\"00:00:05\"><Duration> 00:00:30 </Duration><TrackingEvents>"
            + "<Tracking event=\"start\">http://t/start</Tracking><Tracking event=\"complete\">http://t/done</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://click</ClickThrough><ClickTracking>http://t/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\"> http://m/v.mp4 </MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives><Extensions><Extension><Tellalin><vc>10</vc><GratificationTime>15</GratificationTime>"
            + "<Is360Video>true</Is360Video><Video360><Hotspots><Hotspot><clickURL>http://h</clickURL><pixelX>10</pixelX>"
            + "<pixelY>20</pixelY><iconURL>http://m/h.png</iconURL></Hotspot></Hotspots></Video360>"
            + "<ExtraActions>[{\"action\":\"share\",\"icon\":\"http://i\"}]</ExtraActions>"
            + "<Cards><Card id=\"2\" duration=\"00:00:07\" offset=\"00:00:00\"><StaticResource creativeType=\"image/png\">http://m/c.png"
            + "</StaticResource><CardClicks><CardClickThrough>http://go</CardClickThrough><CardClickTracking>http://t/cc"
            + "</CardClickTracking></CardClicks><CardViewTracking>http://t/cv</CardViewTracking></Card></Cards>"
            + "</Tellalin></Extension></Extensions></InLine></Ad></VAST>";

    @Test
    public void vastLinearAdBecomesCampaign() throws Exception {
        AdCampaign c = CampaignParser.loadCampaign(LINEAR, ctx, network(2), rewarded);
        assertTrue(c instanceof StandardCampaign);
        assertEquals("v1", c.getOfferId());
        assertEquals(5, c.getSkip());
        assertEquals("http://m/v.mp4", c.getCampaignFormUrl());
        assertEquals(640, c.getVideoWidth(), 0);
        assertEquals("http://click", c.getVideoClickUrl());
        assertEquals(Arrays.asList("http://t/imp"), c.getTrackers().get("Impression"));
        assertEquals(Arrays.asList("http://t/start"), c.getTrackers().get("start"));
        assertEquals(Arrays.asList("http://t/click"), c.getTrackers().get("ClickTracking"));
        assertEquals("10", c.getVc());
        assertEquals(15, c.getGratificationTime());
        assertTrue(c.is360());
        assertEquals("http://h", c.getHotspotList().get(0).getText());
        assertEquals(20, c.getHotspotList().get(0).getPositionY(), 0);
        assertEquals("share", c.getVideoExtraActions().get(0).getActionUrl());
        assertNull(c.getCard(1));
        assertEquals("http://m/c.png", c.getCard(2).getImageUrl());
        assertEquals(7, c.getCard(2).getDuration());
        assertEquals(Arrays.asList("http://t/cc"), c.getCard(2).getEventUrls().get("clickTracking"));
        // skip offset as a share of the duration: 25% of 30 s, rounded up
        assertEquals(8, CampaignParser.loadCampaign(LINEAR.replace("00:00:05", "25%"), ctx, network(2), rewarded).getSkip());
        // a media file without a URL: nothing to play, no campaign
        assertNull(CampaignParser.loadCampaign(LINEAR.replace(" http://m/v.mp4 ", ""), ctx, network(2), rewarded));
    }

    static final String VPAID = LINEAR.replace("type=\"video/mp4\"", "type=\"application/javascript\" apiFramework=\"VPAID\"");

    /** The player's vastClient settings, read from its data-setup attribute as a browser reads it. */
    private static JSONObject vastClient(String html) throws Exception {
        int start = html.indexOf("data-setup='") + 12;
        String setup = html.substring(start, html.indexOf("'", start))
                .replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return new JSONObject(setup).getJSONObject("plugins").getJSONObject("vastClient");
    }

    @Test
    public void wrapperIsFollowedThroughOfferCallbackAndVastErrorsGiveNoCampaign() throws Exception {
        File media = new File(folder.getRoot(), "media");
        media.mkdirs();
        Files.write(new File(media, "inline.xml").toPath(), LINEAR.getBytes("UTF-8"));
        AdServerStandIn server = new AdServerStandIn(folder.getRoot()).start();
        try {
            String wrapper = "<VAST version=\"2.0\"><Ad id=\"w1\"><Wrapper><VASTAdTagURI>" + server.url() + "/media/inline.xml"
                    + "</VASTAdTagURI><Impression>http://t/wimp</Impression><Creatives><Creative><Linear><TrackingEvents>"
                    + "<Tracking event=\"start\">http://t/wstart</Tracking></TrackingEvents></Linear></Creative></Creatives>"
                    + "</Wrapper></Ad></VAST>";
            AdCampaign c = CampaignParser.loadCampaign(wrapper, ctx, network(2), rewarded);
            assertEquals("w1", c.getOfferId());
            assertEquals("http://m/v.mp4", c.getCampaignFormUrl());
            assertEquals(Arrays.asList("http://t/wimp", "http://t/imp"), c.getTrackers().get("Impression"));
            assertEquals(Arrays.asList("http://t/wstart", "http://t/start"), c.getTrackers().get("start"));
            assertEquals(Arrays.asList("GET /media/inline.xml"), server.requests());
            // a wrapper whose target is missing: error 301, no campaign
            String broken = wrapper.replace("inline.xml", "missing.xml");
            assertEquals(301, parse(broken));
            assertNull(CampaignParser.loadCampaign(broken, ctx, network(2), rewarded));
            // a wrapper without its tag URI, and wrappers that never reach an ad: errors, no crash
            assertEquals(301, parse(wrapper.replaceAll("<VASTAdTagURI>.*</VASTAdTagURI>", "")));
            Files.write(new File(media, "loop.xml").toPath(), wrapper.replace("inline.xml", "loop.xml").getBytes("UTF-8"));
            assertEquals(302, parse(wrapper.replace("inline.xml", "loop.xml")));
            // a JS VPAID ad behind a wrapper: the player page is given the tag URL whole
            Files.write(new File(media, "vpaid.xml").toPath(), VPAID.getBytes("UTF-8"));
            String tag = server.url() + "/media/vpaid.xml?t=it's";
            AdCampaign vpaid = CampaignParser.loadCampaign(wrapper.replace(server.url() + "/media/inline.xml", tag), ctx, network(2), rewarded);
            assertEquals(tag, vastClient(vpaid.getInterstitialCreative(ctx)).getString("adTagUrl"));
        } finally {
            server.stop();
        }
        assertEquals(100, parse("<VAST version=\"3.0\"><Ad>"));
        assertEquals(101, parse("<html/>"));
        assertEquals(102, parse(LINEAR.replace("3.0", "4.1")));
        assertEquals(303, parse("<VAST version=\"3.0\"></VAST>"));
        assertEquals(405, parse(LINEAR.replace("video/mp4", "video/webm")));
        assertNull(CampaignParser.loadCampaign("<VAST version=\"3.0\"></VAST>", ctx, network(2), rewarded));
    }

    private int parse(String vast) {
        VastParser parser = new VastParser();
        parser.parse(vast, new OfferCallback(ctx));
        return parser.getErrorCode();
    }

    @Test
    public void jsVpaidAnswerBecomesRewardedCampaignWithPlayerHtml() throws Exception {
        String vast = VPAID.replace("<vc>10</vc>", "<vc>5</vc><WebViewBaseUrl>http://base/</WebViewBaseUrl>");
        AdCampaign c = CampaignParser.loadCampaign(vast, ctx, network(2), rewarded);
        assertTrue(c instanceof RewardedCampaign);
        assertEquals("5", c.getVc());
        assertEquals("http://base/", c.getInterstitialBaseUrl());
        String html = c.getInterstitialCreative(ctx);
        assertFalse(html.contains("{{"));
        assertTrue(html.contains("$(\"#tellalin-video\").remove();") && html.contains("Android.gratifyInterstitial()"));
        assertTrue(html.contains("callback(null, '<VAST version=\"3.0\"><Ad id=\"v1\">"));
        assertEquals("requestVASTXML", vastClient(html).getString("adTagXML"));
        // a skip offset as a share of the duration, which a JS VPAID answer leaves unread: no skip offset
        assertEquals(0, CampaignParser.loadCampaign(VPAID.replace("<vc>10</vc>", "<SkipOffset>25%</SkipOffset>"), ctx, network(2), rewarded).getSkip());
    }
}
