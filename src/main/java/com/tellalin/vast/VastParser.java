package com.tellalin.vast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.tellalin.vast.video360.Hotspot;

import static com.tellalin.vast.TextUtil.isBlank;
import static com.tellalin.vast.TextUtil.isEmpty;
import static com.tellalin.vast.TextUtil.isNotBlank;
import static com.tellalin.vast.TextUtil.isNotEmpty;
import static com.tellalin.vast.TextUtil.replaceAll;
import static com.tellalin.vast.ValueParser.parseOptional;
import static com.tellalin.vast.ValueParser.parseOrDefault;

@SuppressWarnings("WeakerAccess")
public class VastParser implements Serializable {

    public static final VastParser errorInstance = new VastParser(303);

    private final static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private final static XPathFactory xPathFactory = XPathFactory.newInstance();

    private final static String[] whitespaceTokens = new String[]{"\n", "\r\n", "\r", " "};
    private final static String[] emptyStrings = new String[]{"", "", "", ""};

    private final static List<String> companionAttributeNames = Arrays.asList("id", "width", "height",
            "expandedWidth", "expandedHeight");

    private String sourceUrl;

    private transient DocumentBuilder documentBuilder;
    private transient XPath xPath;

    private String adId;
    private Duration duration = Duration.EMPTY;
    private String clickThroughUrl;
    private Map<String, List<String>> trackingUrls = new HashMap<>();
    private final List<MediaFile> mediaFiles = new ArrayList<>();
    private List<CompanionAd> companionAds = new ArrayList<>();
    private final Map<String, String> iconResources = new HashMap<>();
    private List<Card> cards = new ArrayList<>();
    private String analytics = "";
    private String analyticsKey = "";
    private String analyticsData = "";
    private String nielsenKey = "";
    private String nielsenUrl = "";
    private String nielsenCi = "";
    private String nielsenCa = "";
    private String nielsenPlacementId = "";
    private String nielsenCreativeId = "";
    private String viewabilityAction = "";
    private String extraActions = "";
    private String invalidCachedOfferIds = "";
    private String gratificationInfo = "";
    private String gratificationTime = "";
    private String webViewBaseUrl = "";
    private String comscoreCampaignId = "";
    private String comscoreCreativeId = "";
    private String comscorePlacementId = "";
    private int errorCode = 0;
    private String htmlOutput;
    private Double skipOffsetMillis = 0.0;
    private double skipOffsetSeconds = 0.0;
    private double vc = 0.0;
    private List<Hotspot> hotspots = new ArrayList<>();

    private double overlayAspectRatio;
    private String overlayUrl;
    private boolean is360Video;

    private boolean hasJsVpaid;
    private boolean hasFlashVpaid;

    public VastParser() {
        this(0);
    }

    private VastParser(int errorCode) {
        this.errorCode = errorCode;
        hasJsVpaid = false;
        hasFlashVpaid = false;
    }

    public static Duration parseDuration(String durationString) {
        Duration duration = Duration.EMPTY;
        if (durationString != null) {
            String[] parts = durationString.split(":|\\.");
            if (parts.length < 3) {
                duration = Duration.EMPTY;
            } else {
                duration = Duration.hours(parseOrDefault(parts[0], 0L))
                        .minutes(parseOrDefault(parts[1], 0L))
                        .seconds(parseOrDefault(parts[2], 0L));
                DebugFlags.debug("Duration: {}", duration.toSeconds());
            }

        }
        return duration;
    }

    private Node findVastElement(Node documentElement) {
        return selectNode("/VAST", documentElement);
    }

    private void putMediaFile(Node mediaNode, int index) {
        if (mediaNode != null) {
            if (mediaFiles.size() > index) {
                mediaFiles.set(index, new MediaFile(mediaNode));
            } else {
                mediaFiles.add(new MediaFile(mediaNode));
            }
        }
    }

    private boolean parseVast2Ad(int urlCount, Node rootNode) {
        boolean valid = true;
        Node adNode = findAd(rootNode);

        if (adNode != null) {
            DebugFlags.debug("Ad element is present");
            if (urlCount == 1) {
                parseAdId(adNode);
                DebugFlags.debug("AD ID updated to: {}", adId);
            }

            Node wrapperNode = findWrapper(adNode);
            if (wrapperNode == null) {
                DebugFlags.debug("This is not a wrapper.");
                Node inlineNode = findInline(adNode);
                if (inlineNode != null) {
                    DebugFlags.debug("This is inline VAST");
                    valid = true;

                    parseImpressions(inlineNode);

                    Node linearNode = findLinearNode(inlineNode);
                    if (linearNode != null) {
                        parseDurationNode(linearNode);
                        parseTrackers(linearNode);
                        parseClickThrough(linearNode);
                        parseMediaFiles(linearNode);
                        parseExtensions(inlineNode);
                    } else if (isJsVpaid()) {
                        parseExtensions(inlineNode);
                        DebugFlags.warn("JS Vpaid present");
                    } else {
                        DebugFlags.warn("No compatible linear node");
                        errorCode = 405;
                    }

                    parseCompanions(inlineNode);

                } else {
                    DebugFlags.warn("Inline Node Absent");
                    errorCode = 300;
                }

            } else {
                valid = false;
                DebugFlags.debug("This is a wrapper");
                sourceUrl = findVastTagUri(wrapperNode);
                DebugFlags.debug("VastTagURI: {}", sourceUrl);

                parseImpressions(wrapperNode);

                Node linearNode = findFirstLinear(wrapperNode);
                if (linearNode != null) {
                    parseTrackers(linearNode);
                }

                parseCompanions(wrapperNode);

                parseExtensions(wrapperNode);
            }

        } else {
            DebugFlags.warn("Ad element is absent");
            valid = false;
            errorCode = 303;
        }

        return valid;
    }

    private Optional<Double> parseVastVersion(Node rootNode) {
        return parseOptional(selectText("@version", rootNode));
    }

    private String buildPlayerHtml(Boolean https, Boolean showCloseButton, String imageUrl) {

        String showCloseButtonJS = "";
        String isEmptyURLJS = "";
        String closeButton = "";

        String template = VideoTemplate.getTemplate();


        String xml = "";
        String vastUrl = "";
        if (sourceUrl.startsWith("http")) {
            vastUrl = sourceUrl;
        } else {
            xml = sourceUrl;
        }
        if (showCloseButton == null) {
            showCloseButton = false;
        }
        if (https == null) https = false;
        final String scheme = https ? "https" : "http";

        final String VIDEO_JS_BASE = scheme + "://vdo.vidora.example/video-js-4.12";

        if (imageUrl == null) {
            imageUrl = VIDEO_JS_BASE + "/poster.png";
        }

        String vastClient;

        if (showCloseButton) {
            showCloseButtonJS = "            <script type=\"text/javascript\">" +
                    "                    function is_tellalin_sdk() {" +
                    "                        return true;                    }" +
                    "                    function tellalin_on_close() {" +
                    "                        $(\"#tellalin-video\").remove();" +
                    "                        if (typeof(Android) != \"undefined\" && Android.closeInterstitial) {" +
                    "                            Android.closeInterstitial();" +
                    "                        } else {" +
                    "                            if (window.external && window.external.notify) {" +
                    "                                window.external.notify(\"closeInterstitial\");" +
                    "                            }" +
                    "                        }" +
                    "                    }" +
                    "            </script>";

            closeButton = "            <span id=\"close\" onclick=\"tellalin_on_close()\"></span>";
        }

        if (isEmpty(vastUrl)) {
            isEmptyURLJS = "            <script type=\"text/javascript\">" +
                    "                    function requestVASTXML(callback) {" +
                    "                        setTimeout(function () {" +
                    "                            " +
                    "callback(null, '@xml@');".replace("@xml@", escapeForJsString(xml)) +
                    "                        }, 0);" +
                    "                    }" +
                    "            </script>";

            vastClient = "\"adTagXML\": \"requestVASTXML\"";
        } else {
            vastClient = "\"adTagUrl\": \"" + escapeForJsonAttribute(vastUrl) + "\"";
        }

        htmlOutput = replaceAll(template,
                new String[]{"{{VIDEO_JS_BASE}}", "{{showCloseButtonJS}}", "{{isEmptyURLJS}}",
                        "{{closeButtonHtml}}", "{{vastClient}}", "{{videoWapBackgroundImage}}"},
                new String[]{VIDEO_JS_BASE, showCloseButtonJS, isEmptyURLJS, closeButton, vastClient,
                        imageUrl});
        return htmlOutput;
    }

    // Makes text safe to embed in a single-quoted JavaScript string inside a script block
    private static String escapeForJsString(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n")
                .replace("</", "<\\/");
    }

    // Makes text safe to embed in a JSON string inside a single-quoted HTML attribute
    private static String escapeForJsonAttribute(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("&", "&amp;").replace("'", "&#39;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    private void parseSkipOffset(String skipOffsetString) {
        if (isBlank(skipOffsetString)) {
            skipOffsetMillis = (double) Duration.EMPTY.toMillis();
        } else if (skipOffsetString.endsWith("%")) {
            final String percentageText = skipOffsetString.substring(0, skipOffsetString.length() - 1);
            final double percentage = parseOrDefault(percentageText, 0.0);

            skipOffsetMillis = ((percentage * getDurationSeconds()) / 100) * 1000;
        } else {
            String[] parts = skipOffsetString.split(":|\\.");
            if (parts.length < 3) {
                skipOffsetMillis = (double) Duration.EMPTY.toMillis();
            } else {
                skipOffsetMillis = ((double) Duration.hours(parseOrDefault(parts[0], 0L))
                        .minutes(parseOrDefault(parts[1], 0L))
                        .seconds(parseOrDefault(parts[2], 0L))
                        .toMillis());
            }
        }
    }

    private boolean parseVast3Ad(int urlCount, Node rootNode) {
        boolean valid;

        Node adNode = findAd(rootNode);
        DebugFlags.debug("AdNode: {}", adNode == null ? null : adNode.getTextContent());
        if (adNode != null) {
            DebugFlags.debug("Ad element is present");
            if (urlCount == 1) {
                parseAdId(adNode);
                DebugFlags.debug("AD ID updated to: {}", adId);
            }
            Node wrapperNode = findWrapper(adNode);
            if (wrapperNode == null) {
                valid = true;
                DebugFlags.debug("This is inline VAST");
                Node inlineNode = findInline(adNode);
                DebugFlags.debug("Inline node: {}", inlineNode == null ? null : inlineNode.getTextContent());
                if (inlineNode != null) {
                    DebugFlags.debug("This is inline VAST");

                    parseImpressions(inlineNode);

                    Node linearNode = findLinearNode(inlineNode);
                    DebugFlags.debug("Supported linear node: {}", linearNode == null ? null : linearNode.getTextContent());
                    if (linearNode != null) {
                        parseIcons(linearNode);
                        parseDurationNode(linearNode);
                        //skip offset attribute
                        parseSkipOffsetAttribute(linearNode);

                        parseTrackers(linearNode);
                        parseClickThrough(linearNode);
                        parseMediaFiles(linearNode);
                        parseExtensions(inlineNode);
                    } else if (isJsVpaid()) {
                        parseExtensions(inlineNode);
                        DebugFlags.warn("JS Vpaid present");
                    } else {
                        DebugFlags.warn("No compatible linear node");
                        errorCode = 405;
                    }

                    parseCompanions(inlineNode);

                } else {
                    DebugFlags.warn("Inline Node Absent");
                    errorCode = 300;
                }

            } else {
                valid = false;
                DebugFlags.debug("This is a wrapper");
                sourceUrl = findVastTagUri(wrapperNode);
                DebugFlags.debug("VastTagURI: {}", sourceUrl);
                parseImpressions(wrapperNode);

                Node linearNode = findFirstLinear(wrapperNode);
                if (linearNode != null) {
                    parseTrackers(linearNode);
                }
                parseCompanions(wrapperNode);
                parseIcons(linearNode);
            }
        } else {
            DebugFlags.warn("Ad element is absent");
            valid = false;
            errorCode = 303;
        }

        return valid;
    }

    private NodeList evaluateNodes(String expression, Node parent) {
        NodeList nodeList = null;
        try {
            nodeList = (NodeList) xPath.evaluate(expression, parent, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            DebugFlags.debug("Exception: ", e);
        }
        return nodeList;
    }

    private void parseIcons(Node linearNode) {
        Node iconNode = selectNode("Icons/Icon[@offset=\"complete\"]", linearNode);
        Node startIconNode = selectNode("Icons/Icon[@offset=\"start\"]", linearNode);
        iconResources.put("complete",
                selectText("StaticResource", iconNode));
        if (iconNode != null && iconNode.getAttributes() != null
                && iconNode.getAttributes().getNamedItem("creativeType") != null) {
            iconResources.put("creativeType", iconNode.getAttributes().getNamedItem("creativeType").getTextContent());
        }
        iconResources.put("start",
                selectText("StaticResource", startIconNode));
        iconResources.put("iconClickTracking",
                selectText("IconClicks/IconClickTracking", iconNode));
        iconResources.put("iconClickThrough",
                selectText("IconClicks/IconClickThrough", iconNode));
    }

    private Node findAd(Node rootNode) {
        return selectNode("/VAST/Ad[1]", rootNode);
    }

    private void parseAdId(Node adNode) {
        if (adNode != null && adNode.getAttributes() != null
                && adNode.getAttributes().getNamedItem("id") != null) {
            adId = adNode.getAttributes().getNamedItem("id").getTextContent();
        }
    }


    private Node findWrapper(Node adNode) {
        return selectNode("Wrapper", adNode);
    }

    private Node findInline(Node adNode) {
        return selectNode("InLine", adNode);
    }

    private void parseImpressions(Node inlineNode) {
        try {
            List<String> impressionUrls = trackingUrls.get("Impression");
            if (impressionUrls == null) {
                impressionUrls = new ArrayList<>();
                trackingUrls.put("Impression", impressionUrls);
            }

            NodeList impressionNodes = (NodeList) xPath.evaluate("Impression", inlineNode, XPathConstants.NODESET);
            for (int i = 0; i < impressionNodes.getLength(); i++) {
                final String textContent = impressionNodes.item(i).getTextContent();
                if (isNotBlank(textContent)) {
                    impressionUrls.add(textContent);
                }
            }

            DebugFlags.debug("Impressions: {}", impressionUrls);
        } catch (XPathExpressionException e) {
            DebugFlags.debug("Exception: ", e);
        }
    }

    private Node findLinearNode(Node inlineNode) {
        try {
            NodeList linearNodes = (NodeList) xPath.evaluate("Creatives/Creative/Linear",
                    inlineNode, XPathConstants.NODESET);
            for (int i = 0; i < linearNodes.getLength(); i++) {
                Node linearNode = linearNodes.item(i);
                String mediaUrl = selectText("MediaFiles/MediaFile[@type=\"video/mp4\"]",
                        linearNode);
                if (mediaUrl == null) {
                    mediaUrl = selectText("MediaFiles/MediaFile[@type=\"video/x-mp4\"]", linearNode);
                }
                if (mediaUrl != null) {
                    DebugFlags.debug("Valid linear node: {}", mediaUrl);
                    return linearNode;
                } else {
                    String jsVpaidUrl = selectText(
                            "MediaFiles/MediaFile[@type=\"application/javascript\" and " +
                                    "@apiFramework=\"VPAID\" ]",
                            linearNode);
                    if (jsVpaidUrl != null) {
                        DebugFlags.debug("Valid JS vpaid linearNode : {}", jsVpaidUrl);
                        hasJsVpaid = true;
                    }
                    String flashVpaidUrl = selectText(
                            "MediaFiles/MediaFile[@type=\"application/x-shockwave-flash\" and " +
                                    "@apiFramework=\"VPAID\" ]",
                            linearNode);
                    if (flashVpaidUrl != null) {
                        DebugFlags.debug("Vpaid type application/javascript : {}", flashVpaidUrl);
                        hasFlashVpaid = true;
                    }
                }
            }
        } catch (XPathExpressionException e) {
            DebugFlags.debug("Exception: ", e);
        }
        return null;
    }

    private void parseDurationNode(Node linearNode) {
        duration = parseDuration(selectText("Duration", linearNode));
    }

    private void parseTrackers(Node linearNode) {
        try {
            NodeList nodes = (NodeList) xPath.evaluate("TrackingEvents/Tracking", linearNode,
                    XPathConstants.NODESET);

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String eventName = node.getAttributes().getNamedItem("event").getTextContent();
                DebugFlags.debug("Node event: {}", eventName);
                if (trackingUrls.get(eventName) == null) {
                    trackingUrls.put(eventName, new ArrayList<String>());
                }
                trackingUrls.get(eventName).add(node.getTextContent());
            }

            if (trackingUrls.get("ClickTracking") == null) {
                trackingUrls.put("ClickTracking", new ArrayList<String>());
            }

            NodeList clickNodes = (NodeList) xPath.evaluate("VideoClicks/ClickTracking",
                    linearNode, XPathConstants.NODESET);

            for (int i = 0; i < clickNodes.getLength(); i++) {
                String clickUrl = clickNodes.item(i).getTextContent();
                if (isNotEmpty(clickUrl)) {
                    trackingUrls.get("ClickTracking").add(clickUrl);
                    DebugFlags.debug("Click Tracking: {}", clickUrl);
                }
            }

        } catch (XPathExpressionException e) {
            DebugFlags.debug("Exception: ", e);
        }
        if (DebugFlags.isEnabled()) {
            DebugFlags.debug("Trackers: {}", trackingUrls);
        }
    }

    private void parseClickThrough(Node linearNode) {
        clickThroughUrl = selectText("VideoClicks/ClickThrough", linearNode);
        DebugFlags.debug("Click Through: {}", clickThroughUrl);
    }

    private void parseExtensions(Node root) {
        Node tellalin = selectNode("Extensions/Extension/Tellalin", root);
        if (tellalin != null) {
            final NodeList cards = evaluateNodes("Cards/Card", tellalin);
            DebugFlags.debug("CardNodes are {}", cards);
            if (cards != null) {
                for (int i = 0; i < cards.getLength(); i++) {
                    DebugFlags.debug("Media Node is {}", cards.item(i));
                    this.cards.add(new Card(cards.item(i), this));
                }
            }
            Node vcNode = selectNode("vc", tellalin);
            if (vcNode != null) {
                vc = parseOrDefault(vcNode.getTextContent(), 0.0);
            }

            Node skipOffset = selectNode("SkipOffset", tellalin);
            if (skipOffset != null) {
                parseSkipOffset(skipOffset.getTextContent());
            }

            Node analyticsNode = selectNode("Analytics", tellalin);
            if (analyticsNode != null) {
                analytics = analyticsNode.getTextContent();
            }

            Node analyticsKeyNode = selectNode("AnalyticsKey", tellalin);
            if (analyticsKeyNode != null) {
                analyticsKey = analyticsKeyNode.getTextContent();
            }

            Node analyticsDataNode = selectNode("AnalyticsData", tellalin);
            if (analyticsDataNode != null) {
                analyticsData = analyticsDataNode.getTextContent();
            }

            Node nielsenKeyNode = selectNode("NielsenKey", tellalin);
            if (nielsenKeyNode != null) {
                nielsenKey = nielsenKeyNode.getTextContent();
            }

            Node nielsenUrlNode = selectNode("NielsenUrl", tellalin);
            if (nielsenUrlNode != null) {
                nielsenUrl = nielsenUrlNode.getTextContent();
            }

            Node nielsenCiNode = selectNode("NielsenCI", tellalin);
            if (nielsenCiNode != null) {
                nielsenCi = nielsenCiNode.getTextContent();
            }

            Node nielsenCaNode = selectNode("NielsenCA", tellalin);
            if (nielsenCaNode != null) {
                nielsenCa = nielsenCaNode.getTextContent();
            }

            Node nielsenPlacementIdNode = selectNode("NielsenPlacementId", tellalin);
            if (nielsenPlacementIdNode != null) {
                nielsenPlacementId = nielsenPlacementIdNode.getTextContent();
            }

            Node nielsenCreativeIdNode = selectNode("NielsenCreativeId", tellalin);
            if (nielsenCreativeIdNode != null) {
                nielsenCreativeId = nielsenCreativeIdNode.getTextContent();
            }

            Node viewabilityActionNode = selectNode("ViewabilityAction", tellalin);
            if (viewabilityActionNode != null) {
                viewabilityAction = viewabilityActionNode.getTextContent();
            }

            Node extraActionsNode = selectNode("ExtraActions", tellalin);
            if (extraActionsNode != null) {
                extraActions = extraActionsNode.getTextContent();
            }

            Node invalidCachedOfferIdsNode = selectNode("InvalidCachedOfferIds", tellalin);
            if (invalidCachedOfferIdsNode != null) {
                invalidCachedOfferIds = invalidCachedOfferIdsNode.getTextContent();
            }

            Node gratificationInfoNode = selectNode("GratificationInfo", tellalin);
            if (gratificationInfoNode != null) {
                gratificationInfo = gratificationInfoNode.getTextContent();
            }

            Node gratificationTimeNode = selectNode("GratificationTime", tellalin);
            if (gratificationTimeNode != null) {
                gratificationTime = gratificationTimeNode.getTextContent();
            }

            Node webViewBaseUrlNode = selectNode("WebViewBaseUrl", tellalin);
            if (webViewBaseUrlNode != null) {
                webViewBaseUrl = webViewBaseUrlNode.getTextContent();
            }

            //Comscore
            Node comscoreCampaignNode = selectNode("ComscoreCampaignId", tellalin);
            if (comscoreCampaignNode != null) {
                comscoreCampaignId = comscoreCampaignNode.getTextContent();
            }

            Node comscoreCreativeNode = selectNode("ComscoreCreativeId", tellalin);
            if (comscoreCreativeNode != null) {
                comscoreCreativeId = comscoreCreativeNode.getTextContent();
            }

            Node comscorePlacementNode = selectNode("ComscorePlacementId", tellalin);
            if (comscorePlacementNode != null) {
                comscorePlacementId = comscorePlacementNode.getTextContent();
            }

            //overlay
            Node adOverlayNode = selectNode("AdOverlay", tellalin);
            if (adOverlayNode != null) {
                Node adOverlayAspectRatioNode = selectNode("AdOverlayDimensionRatio", adOverlayNode);
                if (adOverlayAspectRatioNode != null) {
                    overlayAspectRatio = Double.valueOf(adOverlayAspectRatioNode.getTextContent());
                }

                Node adOverlayUrlNode = selectNode("AdOverlayUrl", adOverlayNode);
                if (adOverlayUrlNode != null) {
                    overlayUrl = adOverlayUrlNode.getTextContent();
                }
            }

            //360 video
            Node is360VideoNode = selectNode("Is360Video", tellalin);
            if (is360VideoNode != null) {
                is360Video = Boolean.valueOf(is360VideoNode.getTextContent());
            }

            //hotspots
            Node video360Node = selectNode("Video360", tellalin);
            if (video360Node != null) {
                NodeList hotspotNodes = evaluateNodes("Hotspots/Hotspot", video360Node);
                if (hotspotNodes != null) {
                    for (int i = 0; i < hotspotNodes.getLength(); i++) {
                        Node hotSpotNode = hotspotNodes.item(i);

                        String clickUrl = selectText("clickURL", hotSpotNode);
                        String pixelX = selectText("pixelX", hotSpotNode);
                        String pixelY = selectText("pixelY", hotSpotNode);
                        String iconUrl = selectText("iconURL", hotSpotNode);

                        if (clickUrl != null && pixelX != null && pixelY != null && iconUrl != null) {
                            Hotspot hotspot = new Hotspot(clickUrl, Double.parseDouble(pixelX), Double.parseDouble(pixelY),
                                    iconUrl);

                            DebugFlags.debug("Hospot data : ", hotspot);

                            hotspots.add(hotspot);

                        } else {
                            DebugFlags.debug("Hotspots data : XML parsing issue");
                        }
                    }
                }
            }
        }

    }

    private void parseMediaFiles(Node linearNode) {
        try {
            NodeList mediaNodes =
                    (NodeList) xPath.evaluate("MediaFiles/MediaFile[@type=\"video/mp4\"]", linearNode,
                            XPathConstants.NODESET);
            DebugFlags.debug("MediaNodes are {}", mediaNodes);
            for (int i = 0; i < mediaNodes.getLength(); i++) {
                DebugFlags.debug("Media Node is {}", mediaNodes.item(i));
                putMediaFile(mediaNodes.item(i), i);
            }

            NodeList mediaXNodes =
                    (NodeList) xPath.evaluate("MediaFiles/MediaFile[@type=\"video/x-mp4\"]",
                            linearNode,
                            XPathConstants.NODESET);
            for (int i = 0; i < mediaXNodes.getLength(); i++) {
                Node mediaNode = mediaXNodes.item(i);
                mediaNode.setTextContent(
                        replaceAll(mediaNode.getTextContent(), whitespaceTokens, emptyStrings));
                putMediaFile(mediaNode, mediaNodes.getLength() + i);
            }

        } catch (XPathExpressionException e) {
            DebugFlags.debug("Exception: ", e);
        }
        if (DebugFlags.isEnabled()) {
            DebugFlags.debug("Media Files: {}", mediaFiles);
        }
    }

    private void parseCompanions(Node inlineNode) {
        try {
            NodeList companionNodes = (NodeList) xPath
                    .evaluate("Creatives/Creative/CompanionAds/Companion", inlineNode,
                            XPathConstants.NODESET);
            for (int i = 0; i < companionNodes.getLength(); i++) {
                Node item = companionNodes.item(i);
                DebugFlags.debug("Processing Companion Node: {}", item.getTextContent());
                addCompanion(item);
            }
        } catch (XPathExpressionException e) {
            DebugFlags.debug("Exception: ", e);
        }

        if (DebugFlags.isEnabled()) {
            DebugFlags.debug("Companion Ads: {}", companionAds);
        }
    }

    private void addCompanion(Node companionNode) {
        companionAds.add(new CompanionAd(companionNode, this));
    }

    private String findVastTagUri(Node wrapperNode) {
        return selectText("VASTAdTagURI", wrapperNode);
    }

    private Node findFirstLinear(Node wrapperNode) {
        return selectNode("Creatives/Creative/Linear[1]", wrapperNode);
    }

    private void parseSkipOffsetAttribute(Node item) {
        Node offsetNode = item.getAttributes() != null ?
                item.getAttributes().getNamedItem("skipoffset") : null;
        if (offsetNode != null) {
            parseSkipOffset(offsetNode.getTextContent());
        }
    }

    public String getComscorePlacementId() {
        return comscorePlacementId;
    }

    public double getVc() {
        return vc;
    }

    public double getOverlayAspectRatio() {
        return overlayAspectRatio;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public boolean is360Video() {
        return is360Video;
    }

    public List<Hotspot> getHotspots() {
        return hotspots;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String buildHtml(Boolean https, Boolean showCloseButton, String imageUrl) {
        return buildPlayerHtml(https, showCloseButton, imageUrl);
    }

    public Node selectNode(String expression, Node parent) {
        Node result = null;
        try {
            final NodeList nodeList = (NodeList) xPath.evaluate(expression,
                    parent, XPathConstants.NODESET);
            if (!(nodeList == null || nodeList.getLength() <= 0)) {
                result = nodeList.item(0);
            }
        } catch (Exception ex) {
            DebugFlags.debug("Exception: ", ex);
        }

        return result;
    }

    public void parse(String sourceUrl, UrlFetcher urlFetcher) {
        try {
            this.documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // External entities resolve to nothing
            this.documentBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            xPath = xPathFactory.newXPath();
        } catch (ParserConfigurationException e) {
            DebugFlags.warn("Could not initialize the document builder factory!!");
            return;
        }
        this.sourceUrl = sourceUrl;
        String content;
        boolean valid;
        int urlCount = 0;
        // Wrappers replace sourceUrl with their VASTAdTagURI, which is then followed
        do {
            urlCount++;

            if (this.sourceUrl != null && this.sourceUrl.startsWith("http")) {
                content = urlFetcher.fetch(this.sourceUrl);
            } else {
                content = this.sourceUrl;
            }

            if (!isEmpty(content)) {
                ByteArrayInputStream is = null;
                try {
                    is = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
                    Document document = this.documentBuilder.parse(is);
                    Element rootNode = document.getDocumentElement();
                    Node vastElement = findVastElement(rootNode);

                    if (vastElement != null) {
                        DebugFlags.debug("VAST element is present");
                        Optional<Double> version = parseVastVersion(vastElement);
                        if (version.isPresent()) {
                            DebugFlags.debug("vast version ---- {}", version.get());
                            switch (version.get().intValue()) {
                                case 2:
                                    valid = parseVast2Ad(urlCount, rootNode);
                                    break;

                                case 3:
                                    valid = parseVast3Ad(urlCount, rootNode);
                                    break;

                                default:
                                    valid = true;
                                    DebugFlags.warn("incompatible vast version");
                                    errorCode = 102;
                            }

                        } else {
                            DebugFlags.warn("version is absent");
                            valid = true;
                            errorCode = 102;
                        }
                    } else {
                        valid = true;
                        DebugFlags.warn("XML is not VAST");
                        errorCode = 101;
                    }
                } catch (SAXException e) {
                    DebugFlags.debug("Exception: ", e);
                    errorCode = 100;
                    valid = true;
                } catch (IOException e) {
                    DebugFlags.debug("Exception: ", e);
                    errorCode = 100;
                    valid = true;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            DebugFlags.debug("Could not close input stream", ex);
                        }
                    }
                }

            } else {
                DebugFlags.warn("Empty url content");
                errorCode = 301;
                valid = true;
            }

        } while (urlCount <= 5 && !valid && errorCode == 0);

        if (!valid && errorCode == 0) {
            errorCode = 302;
        }
    }

    public String selectText(String expression, Node root) {
        String result = null;
        try {
            final NodeList nodes =
                    (NodeList) xPath.evaluate(expression, root, XPathConstants.NODESET);
            if (!(nodes == null || nodes.getLength() <= 0)) {
                DebugFlags.debug("First element value: {}", nodes.item(0).getTextContent());
                result = nodes.item(0).getTextContent();
            }
        } catch (Exception ex) {
            DebugFlags.debug("Exception: ", ex);
        }
        return result;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public double getDurationSeconds() {
        return duration.toSeconds();
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public Map<String, List<String>> getTrackingUrls() {
        return trackingUrls;
    }

    public boolean isJsVpaid() {
        return hasJsVpaid;
    }

    public Double getSkipOffsetMillis() {
        return skipOffsetMillis;
    }

    public String getAdId() {
        return adId;
    }

    public List<Card> getCards() {
        return cards;
    }

    public String getAnalytics() {
        return analytics;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public String getAnalyticsData() {
        return analyticsData;
    }

    public String getNielsenKey() {
        return nielsenKey;
    }

    public String getNielsenUrl() {
        return nielsenUrl;
    }

    public String getNielsenCi() {
        return nielsenCi;
    }

    public String getNielsenCa() {
        return nielsenCa;
    }

    public String getNielsenPlacementId() {
        return nielsenPlacementId;
    }

    public String getNielsenCreativeId() {
        return nielsenCreativeId;
    }

    public String getViewabilityAction() {
        return viewabilityAction;
    }

    public String getExtraActions() {
        return extraActions;
    }

    public String getInvalidCachedOfferIds() {
        return invalidCachedOfferIds;
    }

    public String getGratificationInfo() {
        return gratificationInfo;
    }

    public String getGratificationTime() {
        return gratificationTime;
    }

    public String getWebViewBaseUrl() {
        return webViewBaseUrl;
    }

    public String getComscoreCampaignId() {
        return comscoreCampaignId;
    }

    public String getComscoreCreativeId() {
        return comscoreCreativeId;
    }

    public static class VideoTemplate implements Serializable {
        private static String template = "<html>" +
                "    <head>" +
                "        <meta charset=\"utf-8\" />" +
                "        <title>Vidora Video</title>";

        static {
            template +=
                    "            " +
                            "<link href=\"{{VIDEO_JS_BASE}}/video-js.css\" rel=\"stylesheet\">" +
                            "            <script src=\"{{VIDEO_JS_BASE}}/video.dev.js\" " +
                            "type=\"text/javascript\"></script>" +
                            "            " +
                            "<link href=\"{{VIDEO_JS_BASE}}/vpaid/videojs.vast.vpaid.min.css\" " +
                            "rel=\"stylesheet\">" +
                            "            <script src=\"{{VIDEO_JS_BASE}}/vpaid/videojs_4" +
                            ".vast.vpaid.js\"></script>";

            template +=
                    "        <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1"
                            + ".12.0/jquery.min.js\"></script>" +
                            "        <script type=\"text/javascript\">" +
                            "                window.name = \"tellalin_video_window\";" +
                            "                console.log(window.name);" +
                            "        </script>";
            template += "{{showCloseButtonJS}}";
            template += "{{isEmptyURLJS}}";

            template += "" +
                    "        <style type=\"text/css\">" +

                    "        .description {" +
                    "            background-color: #eee;" +
                    "            border: 1px solid #777;" +
                    "            padding: 10px;" +
                    "            font-size: .8em;" +
                    "            line-height: 1.5em;" +
                    "            font-family: Verdana, sans-serif;" +
                    "        }" +
                    "        .example-video-container {" +
                    "            display: inline-block;" +
                    "        }" +
                    "" +
                    "        #close {" +
                    "            display: block;" +
                    "            position: fixed;" +
                    "            width: 30px;" +
                    "            height: 30px;" +
                    "            top: 2px;" +
                    "            right: 2px;" +
                    "            background: url(https://icons" +
                    ".iconarchive.com/icons/kyo-tux/delikate/512/Close-icon.png);" +
                    "            background-size: 100% 100%;" +
                    "            background-repeat: no-repeat;" +
                    "            z-index: 1000000;" +
                    "        }" +
                    "        </style>" +
                    "    </head>" +
                    "    <body>";

            template += "{{closeButtonHtml}}";

            template += "" +
                    "            <div class=\"tellalin-video-container\" id=\"tellalin-video-container\""
                    + " style=\"opacity: 100\">" +
                    "                <video name=\"tellalin-video\" id=\"tellalin-video\" class=\"video" +
                    "-js vjs" +
                    "-default-skin vjs-fullscreen\" autoplay controls preload=\"auto\"" +
                    "                poster=\"{{videoWapBackgroundImage}}\"" +
                    "                data-setup='{\"plugins\": {\"vastClient\":{{{vastClient}}," +
                    "\"adsCancelTimeout\":200000,\"adsEnabled\":true," +
                    "\"vpaidFlashLoaderPath\": \"{{VIDEO_JS_BASE}}/vpaid/VPAIDFlash.swf\"}}}'>";

            template += "                    <source src=\"{{VIDEO_JS_BASE}}" +
                    "/loading.mp4\" type='video/mp4' />" +
                    "                    <p>Video Playback Not Supported</p>" +
                    "                </video>" +
                    "            </div>" +
                    "<script>" +
                    "                function tellalinOnComplete() {\n" +
                    "                    if (typeof(Android) != \"undefined\" && " +
                    "Android.gratifyInterstitial) {\n" +
                    "                        Android.gratifyInterstitial();\n" +
                    "                    }else{\n" +
                    "                        if(window && window.external && window.external" +
                    ".notify) {\n" +
                    "                            window.external.notify(\"gratifyInterstitial\");" +
                    "\n" +
                    "                        }\n" +
                    "                    }\n" +
                    "                }" +
                    "</script>" +
                    "    </body>" +
                    "</html>";
        }

        public static String getTemplate() {
            return template;
        }
    }

    public static class Card implements Serializable {
        private String id;
        private Duration duration;
        private Duration offset;
        private String url = "";
        private String creativeType = "";
        private List<String> clickTracking = new ArrayList<>();
        private String clickThrough = "";
        private List<String> viewTracking = new ArrayList<>();
        private String customData = "";
        private HashMap<String, List<String>> trackers = new HashMap<>();

        Card(Node cardNode, VastParser parser) {
            final NamedNodeMap attributes = cardNode.getAttributes();
            id = attributes.getNamedItem("id").getNodeValue();
            duration = parseDuration(attributes.getNamedItem("duration").getNodeValue());
            offset = parseDuration(attributes.getNamedItem("offset").getNodeValue());

            Node imageNode = parser.selectNode("StaticResource", cardNode);
            if (imageNode != null) {
                url = imageNode.getTextContent();
                if (imageNode.getAttributes().getNamedItem("creativeType") != null) {
                    creativeType = "image";
                }
            } else {
                Node htmlNode = parser.selectNode("HTMLResource", cardNode);
                if (htmlNode != null) {
                    url = htmlNode.getTextContent();
                    creativeType = "html";
                }
            }
            Node cardClicks = parser.selectNode("CardClicks", cardNode);
            if (cardClicks != null) {
                Node clickThroughNode = parser.selectNode("CardClickThrough", cardClicks);
                if (clickThroughNode != null) {
                    clickThrough = clickThroughNode.getTextContent();
                }
                NodeList clickTrackingNodes = parser.evaluateNodes("CardClickTracking", cardClicks);
                if (clickTrackingNodes != null) {
                    for (int i = 0; i < clickTrackingNodes.getLength(); i++) {
                        clickTracking.add(clickTrackingNodes.item(i).getTextContent());
                    }
                }
            }
            NodeList viewTrackingNodes = parser.evaluateNodes("CardViewTracking", cardNode);
            if (viewTrackingNodes != null) {
                for (int i = 0; i < viewTrackingNodes.getLength(); i++) {
                    viewTracking.add(viewTrackingNodes.item(i).getTextContent());
                }
            }
            Node customDataNode = parser.selectNode("CustomData", cardNode);
            if (customDataNode != null) {
                customData = customDataNode.getTextContent();
            }
            NodeList trackingNodes = parser.evaluateNodes("TrackingEvents/Tracking", cardNode);
            if (trackingNodes != null) {
                for (int i = 0; i < trackingNodes.getLength(); i++) {
                    String trackingUrl = trackingNodes.item(i).getTextContent();
                    NamedNodeMap namedNodeMap = trackingNodes.item(i).getAttributes();
                    String event = namedNodeMap.getNamedItem("event") != null ?
                            namedNodeMap.getNamedItem("event").getTextContent() : "";
                    List<String> list = trackers.get(event);
                    if (list == null) {
                        trackers.put(event, new ArrayList<>(Collections.singletonList(trackingUrl)));
                    } else {
                        list.add(trackingUrl);
                    }
                }

            }
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public List<String> getClickTrackingUrls() {
            return clickTracking;
        }

        public String getClickThroughUrl() {
            return clickThrough;
        }

        public Duration getDuration() {
            return duration;
        }

        public List<String> getViewTrackingUrls() {
            return viewTracking;
        }

        public String getCustomData() {
            return customData;
        }

        public HashMap<String, List<String>> getTrackers() {
            return trackers;
        }

        @Override
        public String toString() {
            return "Card{" +
                    "id='" + id + '\'' +
                    ", duration=" + duration +
                    ", offset=" + offset +
                    ", url='" + url + '\'' +
                    ", creativeType='" + creativeType + '\'' +
                    ", clickTracking=" + clickTracking +
                    ", clickThrough='" + clickThrough + '\'' +
                    ", viewTracking=" + viewTracking +
                    ", customData='" + customData + '\'' +
                    ", trackers=" + trackers +
                    '}';
        }
    }

    public static class MediaFile implements Serializable {
        private String url;
        private String delivery;
        private String type;
        private String bitrate;
        private String width;
        private String height;
        private Boolean scalable;
        private Boolean maintainAspectRatio;

        MediaFile(Node mediaNode) {
            url = mediaNode.getTextContent();

            final NamedNodeMap attributes = mediaNode.getAttributes();
            if (attributes.getNamedItem("delivery") != null) {
                delivery = attributes.getNamedItem("delivery").getTextContent();
            }
            type = attributes.getNamedItem("type").getTextContent();
            if (attributes.getNamedItem("bitrate") != null) {
                bitrate = attributes.getNamedItem("bitrate").getTextContent();
            }
            width = attributes.getNamedItem("width").getTextContent();
            height = attributes.getNamedItem("height").getTextContent();
            if (attributes.getNamedItem("scalable") != null) {
                scalable = Boolean.parseBoolean(attributes.getNamedItem("scalable").getTextContent());
            }
            if (attributes.getNamedItem("maintainAspectRatio") != null) {
                maintainAspectRatio = Boolean.parseBoolean(attributes.getNamedItem("maintainAspectRatio").getTextContent());
            }
        }

        public String getUrl() {
            return url;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }

    public static class CompanionAd implements Serializable {
        private Map<String, List<String>> trackingUrls = new HashMap<>();
        private List<String> clickTrackingUrls = new ArrayList<>();

        private int id;
        private int width;
        private int height;
        private int expandedWidth;
        private int expandedHeight;
        private String resourceUrl;
        private String creativeType;
        private String altText;
        private String clickThroughUrl;

        public CompanionAd(Node root, VastParser vastParser) {
            final NamedNodeMap attributes = root.getAttributes();
            for (String name : companionAttributeNames) {
                final Node attrNode = attributes.getNamedItem(name);
                DebugFlags.debug("Attribute Value: {}",
                        attrNode == null ? null : attrNode.getTextContent());
                if (attrNode != null) {
                    if ("id".equalsIgnoreCase(name)) {
                        this.id = parseOrDefault(attrNode.getTextContent(), 0);
                    } else if ("width".equalsIgnoreCase(name)) {
                        this.width = parseOrDefault(attrNode.getTextContent(), 0);
                    } else if ("height".equalsIgnoreCase(name)) {
                        this.height = parseOrDefault(attrNode.getTextContent(), 0);
                    } else if ("expandedWidth".equalsIgnoreCase(name)) {
                        this.expandedWidth = parseOrDefault(attrNode.getTextContent(), 0);
                    } else if ("expandedHeight".equalsIgnoreCase(name)) {
                        this.expandedHeight = parseOrDefault(attrNode.getTextContent(), 0);
                    }
                }
            }

            Node staticResourceNode;
            try {
                staticResourceNode = (Node)
                        vastParser.xPath.evaluate("StaticResource", root, XPathConstants.NODE);
                if (staticResourceNode != null) {
                    this.resourceUrl = staticResourceNode.getTextContent();
                    if (staticResourceNode.getAttributes() != null
                            && staticResourceNode.getAttributes().getNamedItem("creativeType") != null) {
                        creativeType = staticResourceNode.getAttributes().getNamedItem("creativeType").getTextContent();
                    }
                }
            } catch (XPathExpressionException e) {
                DebugFlags.debug("Exception: ", e);
            }

            final String altText = vastParser.selectText("AltText", root);
            if (altText != null) {
                this.altText = altText;
            }

            try {
                NodeList nodes = (NodeList) vastParser.xPath.evaluate("TrackingEvents/Tracking",
                        root, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    String eventName = node.getAttributes().getNamedItem("event").getTextContent();
                    if (trackingUrls.get(eventName) == null) {
                        trackingUrls.put(eventName, new ArrayList<String>());
                    }
                    trackingUrls.get(eventName).add(node.getTextContent());
                }
            } catch (XPathExpressionException e) {
                DebugFlags.debug("Exception: ", e);
            }

            final String clickThrough = vastParser.selectText("CompanionClickThrough", root);
            if (clickThrough != null) {
                this.clickThroughUrl = clickThrough;
            }

            final String clickTracking = vastParser.selectText("CompanionClickTracking", root);
            if (clickTracking != null) {
                this.clickTrackingUrls.add(clickTracking);
            }
        }
    }
}
