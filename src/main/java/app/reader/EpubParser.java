/*
 * Loads an EPUB book that is served over local HTTP or read from file URLs, and fills public
 * fields with its structure and metadata. load() validates the root and file name and builds a
 * base URL. It then reads the encryption file, the container file, the display options, the OPF
 * package and the table of contents, in that order, and each step uses paths stored by the step
 * before it. The OPF pass fills the manifest, spine, metadata and layout flags. completeSpine then
 * builds the lookup maps that the TOC parsers use to turn hrefs into spine indices, and a ready
 * notification is posted last.
 */
package app.reader;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EpubParser
{
  /**
   * Set by findTocHref: 0 when the TOC was found under tocId (default "ncx"), 1 when it was found
   * as "toc" or by the "nav" property. parseToc calls parseNcx for 0 and parseHtmlToc for anything
   * else.
   */
  public int tocType;

  /**
   * Set true as soon as the encryption file has been fetched and parsed as XML, before any of its
   * entries are read. It stays false when the file is missing, because load ignores that failure.
   */
  boolean encryptionParsed;

  /**
   * Filled by parseEncryption: title holds the root uuid attribute, items holds one entry per
   * EncryptedData element and resources holds one per EncryptedKey element.
   */
  public NavItem encryptionData;

  /**
   * Set by loadDisplayOptions to baseUrl plus a fixed path under META-INF. parsePlatforms parses
   * the document found at this address.
   */
  public String displayOptionsPath;

  /**
   * Written first by the display options ("fixed-layout" true or false), then raised to true by an
   * OPF rendition:layout of "pre-paginated". When true, completeSpine keeps non-linear spine items
   * in place.
   */
  public boolean fixedLayout;

  /**
   * Mapped from the OPF rendition:spread text: none 8, landscape 1, portrait 2, both 4, auto 0.
   * Any other text leaves the current value. It is also set to 8 when a manifest id contains the
   * option text checked in parseOpf.
   */
  public int spread = 0;

  /**
   * Mapped from rendition:orientation: landscape 1, portrait 2, auto 0. Other values leave it
   * unchanged.
   */
  public int orientation = 0;

  public String serverRoot = new String();

  /**
   * The book's file name. The book folder name is this name with its last extension removed.
   */
  public String fileName = new String();

  /**
   * serverRoot + "/" + bookName. Every META-INF and OPF address is built from it. If it is already
   * set when validate runs, buildBaseUrl is skipped and serverRoot keeps whatever it held.
   */
  public String baseUrl = new String();

  /**
   * baseUrl + "/" + the full-path attribute of the first rootfile element in the container file.
   */
  public String opfPath = new String();

  /**
   * The parent of opfPath, computed by getParentPath. Manifest hrefs are relative to it, so spine
   * paths, the TOC path, stylesheet URLs and the cover path are all opfDir + "/" + href.
   */
  public String opfDir = new String();

  /**
   * opfDir + "/" + the result of findTocHref. When no TOC item exists, that result is null and the
   * concatenation ends in "null"; parseNcx and parseHtmlToc test for that text and then read
   * nothing.
   */
  public String tocPath = new String();

  /**
   * The file name without its extension; buildBaseUrl uses it as the last segment of baseUrl.
   */
  public String bookName = new String();

  public String origin = new String();

  public NodeGroup body = new NodeGroup();

  public String title = new String();

  public String creator = new String();

  public String publisher = new String();

  public String subject = new String();

  public String source = new String();

  public String rights = new String();

  public String identifier = new String();

  public String language = new String();

  public String date = new String();

  public String extraText = new String();
  
  public String description = new String();

  /**
   * ManifestItem objects in manifest document order. Lookups by id walk this list linearly and
   * take the first match.
   */
  public ArrayList manifestItems = new ArrayList();

  /**
   * SpineItem objects in itemref order. Unless the book is fixed layout, completeSpine removes the
   * items marked non-linear, so indices refer to the reading order that remains.
   */
  public ArrayList spineItems = new ArrayList();

  /**
   * One BookMeta per guide reference, with the guide's type stored in author, its title in
   * language and its href in title.
   */
  public ArrayList guideRefs = new ArrayList();

  /**
   * The spine items whose linear value contains "no", in spine order. Filled only for books that
   * are not fixed layout.
   */
  public ArrayList nonLinearItems = new ArrayList();

  /**
   * NavPoints in TOC document order, each carrying its spine index. getTitle scans them in this
   * order.
   */
  public PageQueue navigation = new PageQueue();

  /**
   * The spine's toc attribute, or "ncx" when it is absent. findTocHref overwrites it with "toc" if
   * no manifest id matches.
   */
  public String tocId = new String();

  private final String TAG = "ParseXML";

  /**
   * Becomes true only at the end of load, after every parsing step has returned.
   */
  boolean parsed = false;

  /**
   * Maps each URL-decoded manifest href to its id. This is the fast path of indexOfHref.
   */
  Map hrefToId = new HashMap();

  /**
   * Maps each spine idref to its index in the spine after non-linear items are filtered out. It is
   * built last in completeSpine, so TOC entries point at visible positions.
   */
  Map idToIndex = new HashMap();

  /**
   * Set from the spine's page-progression-direction ("rtl" in any case). detectRtlCss can later
   * turn it on, but never turns it off.
   */
  public boolean rightToLeft = false;

  /**
   * Computed in parseOpf before detectRtlCss runs, so direction found only in CSS does not affect
   * it.
   */
  public boolean verticalWriting = false;

  /**
   * The content of a meta whose name contains "cover"; parseOpf matches it against manifest ids.
   */
  String coverId = "";

  int lastIndex = -1;

  /**
   * The manifest item picked as the cover, either by coverId or by the image fallback in parseOpf.
   * It stays null when neither finds one.
   */
  public ManifestItem coverItem = null;

  public String notes = "";

  public boolean localFile = false;

  public boolean generatedByPubCoder = false;

  /**
   * An empty or null host makes getHost use "localhost".
   */
  public String host = "";
  /**
   * One NavGroup per platform element in the display options, each holding one NavLink per option
   * (option name in title, option text in href).
   */
  ItemList platformInfo = new ItemList();
  /**
   * Used only for the airplane-mode check in getHost. With a null context the stored host is
   * always used.
   */
  Context context = null;

  public EpubParser()
  {
    this.localFile = false;
  }

  public EpubParser(Context context, boolean localFile)
  {
    this.context = context;

    this.localFile = localFile;
  }

  
  /**
   * Reads the whole stream as UTF-8, one line at a time, and appends "\n" after each line, so
   * "\r\n" endings come out as "\n". An IOException during reading returns the text read so far,
   * and the stream is closed in every case.
   */
  private static String readStream(InputStream is) throws UnsupportedEncodingException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }
  
  /**
   * Returns the full text of the first match, or "" when nothing matches, so callers never receive
   * null.
   */
  private String matchFirst(String str, String patternString) {
    Pattern pattern = Pattern.compile(patternString);
    Matcher matcher = pattern.matcher(str);
    if (matcher.find()) {
        return matcher.group(0);
    } else {
        return "";
    }
}
  /**
   * Walks every interface and address in enumeration order, skips loopback addresses and returns
   * the first address of the requested family. IPv6 results are uppercased and lose their zone, so
   * "fe80::1%wlan0" becomes "FE80::1". Any exception, or no matching address, returns "".
   */
  public static String getLocalIp(boolean useIPv4)
  {
    try
    {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (Iterator iterator = interfaces.iterator(); iterator.hasNext(); ) { NetworkInterface intf = (NetworkInterface)iterator.next();
        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
        for (InetAddress addr : addrs) {
          if (!addr.isLoopbackAddress()) {
            String sAddr = addr.getHostAddress();

            // Only IPv6 text contains a colon, so this test alone decides the address family.
            boolean isIPv4 = sAddr.indexOf(':') < 0;

            if (useIPv4) {
              if (isIPv4)
                return sAddr;
            }
            else if (!isIPv4) {
              // drop the IPv6 zone suffix
              int delim = sAddr.indexOf('%');

              return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
            }
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    return "";
  }

  /**
   * A missing "airplane_mode_on" setting reads as 0, which counts as off.
   */
  private static boolean isAirplaneMode(Context mContext)
  {
    return Settings.System.getInt(mContext.getContentResolver(), "airplane_mode_on", 0) != 0;
  }

  private void buildBaseUrl(int port)
  {
    if (this.serverRoot.charAt(this.serverRoot.length() - 1) == '/') {
      this.serverRoot = this.serverRoot.substring(0, this.serverRoot.length() - 1);
    }
    if (localFile) {
      this.serverRoot = ("file://" + this.serverRoot);
    }
    else this.serverRoot = ("http://" + getHost() + ":" + port);

    this.bookName = stripExtension(this.fileName);

    this.baseUrl = (this.serverRoot + '/' + this.bookName);
  }

  /**
   * Cuts at the last dot, so "my.book.epub" becomes "my.book". A name without a dot is returned
   * unchanged, and null returns null.
   */
  private String stripExtension(String str) {
    String filename = null;

    if (str == null) return null;

    filename = str;

    int pos = filename.lastIndexOf(".");
    if (pos != -1) {
      filename = filename.substring(0, pos);
    }

    return filename;
  }

  /**
   * Any failure, such as a missing options file, is swallowed and forces fixedLayout to false.
   * Platforms parsed before the failure stay in platformInfo.
   */
  private void loadDisplayOptions()
  {
    this.displayOptionsPath = (this.baseUrl + "/" + "META-INF/com.apple.ibooks.display-options.xml");
    try
    {
      parsePlatforms();
    } catch (Exception e) {
      this.fixedLayout = false;
    }
  }

  /**
   * Checked in this order: no host gives "localhost"; with no context the stored host is returned;
   * with a context, airplane mode switches to "localhost".
   */
  private String getHost() {
    if ((this.host == null) || (this.host.isEmpty())) {
      return "localhost";
    }

    if (this.context == null) {
      return this.host;
    }

    return isAirplaneMode(this.context) ? "localhost" : this.host;
  }

  /**
   * new Handler() binds to the calling thread's Looper, so load must run on a thread that has one.
   * The posted ReadyNotifier runs in a later looper pass, after parsed has already been set to
   * true.
   */
  private void notifyReady()
  {
    new Handler().post(new ReadyNotifier(this));
  }

  /**
   * Uses the media-overlay URL that completeSpine stores only for items with an overlay, and
   * returns null when that URL contains "null". It parses the document, takes the first body
   * element and converts it into a tree with parseSeqNode. Any failure is rethrown unchecked.
   */
  public NodeGroup parseBodyDocument(SpineItem item) {
    try {
      String url = item.url;

      if (url.contains("null")) {
        return null;
      }
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

      Document doc = docBuilder.parse(url);

      Node bodyNode = doc.getElementsByTagName("body").item(0);

      return parseSeqNode(bodyNode);
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Builds a NodeGroup tree recursively. A body node gets title "body"; any other node takes title
   * from id, href from epub:textref and id from epub:type. Among the children, par elements become
   * ParallelPage leaves and seq elements become nested groups. Text and other nodes are skipped.
   */
  public NodeGroup parseSeqNode(Node xNode) {
    NodeGroup newNode = new NodeGroup();
    NodeList nodes;
    Node currNode;
    String nodeName = xNode.getNodeName();
    nodeName = stripPrefix(nodeName);
    ParallelPage pageGroup;
    if (nodeName.equalsIgnoreCase("body")) { newNode.title = "body";
    } else {
      // The default factory is not namespace-aware, so prefixed attributes such as "epub:type" are
      // looked up by their literal qualified names, while element names are compared after
      // stripPrefix and ignoring case.
      if (xNode.getAttributes().getNamedItem("id") != null) {
        newNode.title = xNode.getAttributes().getNamedItem("id").getNodeValue();
      }
      if (xNode.getAttributes().getNamedItem("epub:textref") != null) {
        newNode.href = xNode.getAttributes().getNamedItem("epub:textref").getNodeValue();
      }
      if (xNode.getAttributes().getNamedItem("epub:type") != null) {
        newNode.id = xNode.getAttributes().getNamedItem("epub:type").getNodeValue();
      }
    }
    nodes = xNode.getChildNodes();
    int i = 0; for (int count = nodes.getLength(); i < count; ++i) {
      currNode = nodes.item(i);
      nodeName = stripPrefix(currNode.getNodeName());
      if (nodeName.equalsIgnoreCase("par")) {
        pageGroup = new ParallelPage();
        if (currNode.getAttributes().getNamedItem("id") != null) {
          pageGroup.id = currNode.getAttributes().getNamedItem("id").getNodeValue();
        }
        if (currNode.getAttributes().getNamedItem("epub:type") != null)
          pageGroup.type = currNode.getAttributes().getNamedItem("epub:type").getNodeValue();

        NodeList seqNodes = currNode.getChildNodes();
        int j = 0; for (int seqCount = seqNodes.getLength(); j < seqCount; ++j) {
          Node seqNode = seqNodes.item(j);
          String seqName = stripPrefix(seqNode.getNodeName());
          // A text child sets the page's layout id and src. An audio child sets its position id,
          // src and clip bounds; when several children of one kind are present, the last one wins.
          if (seqName.equalsIgnoreCase("text")) {
            if (seqNode.getAttributes().getNamedItem("id") != null) {
              pageGroup.layout.id = seqNode.getAttributes().getNamedItem("id").getNodeValue();
            }
            if (seqNode.getAttributes().getNamedItem("src") != null) {
              pageGroup.layout.src = seqNode.getAttributes().getNamedItem("src").getNodeValue();
            }
          }

          if (!seqName.equalsIgnoreCase("audio")) continue;
          if (seqNode.getAttributes().getNamedItem("id") != null) {
            pageGroup.position.id = seqNode.getAttributes().getNamedItem("id").getNodeValue();
          }
          if (seqNode.getAttributes().getNamedItem("src") != null) {
            pageGroup.position.path = seqNode.getAttributes().getNamedItem("src").getNodeValue();
          }
          if (seqNode.getAttributes().getNamedItem("clipBegin") != null) {
            pageGroup.position.clipBegin = seqNode.getAttributes().getNamedItem("clipBegin").getNodeValue();
          }
          if (seqNode.getAttributes().getNamedItem("clipEnd") != null) {
            pageGroup.position.clipEnd = seqNode.getAttributes().getNamedItem("clipEnd").getNodeValue();
          }

        }

        // Clip times are parsed once per par, after all of its children have been read.
        pageGroup.position.parseClipTimes();
        newNode.addChild(pageGroup);
      }
      if (nodeName.equalsIgnoreCase("seq")) {
        newNode.addChild(parseSeqNode(currNode));
      }
    }
    return newNode;
  }

  /**
   * Decodes %-escapes and turns "+" into a space, so "a+b%20c.html" becomes "a b c.html". A
   * malformed escape is swallowed and returns null.
   */
  String urlDecode(String input)
  {
    String out = null;
    try {
      out = URLDecoder.decode(input, "UTF-8");
    } catch (Exception e) {
    }
    return out;
  }
  /**
   * Every platform element needs a name attribute, and its direct children are matched to the
   * exact name "option" without stripping any prefix. Every option is recorded, but only a
   * "fixed-layout" option with text "true" or "false" changes fixedLayout. Errors are rethrown
   * unchecked, and loadDisplayOptions catches them.
   */
  public void parsePlatforms() {
    try {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document doc = docBuilder.parse(this.displayOptionsPath);

    NodeList platforms = doc.getElementsByTagName("platform");

    int m = 0; for (int platformCount = platforms.getLength(); m < platformCount; ++m) {
      Node platform = platforms.item(m);
      NavGroup group = new NavGroup();
      this.platformInfo.items.add(group);
      group.name = platform.getAttributes().getNamedItem("name").getNodeValue();
      NodeList options = platform.getChildNodes();

      int i = 0; for (int optCount = options.getLength(); i < optCount; ++i) {
        Node option = options.item(i);
        if (!option.getNodeName().equals("option"))
          continue;
        NavLink link = new NavLink();
        link.title = option.getAttributes().getNamedItem("name").getNodeValue();
        link.href = option.getTextContent();
        if ((link.title.equals("fixed-layout")) && (link.href.equals("true"))) {
          this.fixedLayout = true;
        }
        else if ((link.title.equals("fixed-layout")) && (link.href.equals("false")))
        {
          this.fixedLayout = false;
        }

        group.items.add(link);
      }
    }
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Throws ReaderException when serverRoot or fileName is empty. The base URL is built only on the
   * first call; later calls with another port keep the first URL.
   */
  public void validate(int port) {
    try {
      if ((this.serverRoot.isEmpty()) || (this.fileName.isEmpty())) {
        throw new ReaderException("FileName or BaseDirectory is mission.");
      }

      if (this.baseUrl.isEmpty())
        buildBaseUrl(port);
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns null when no cover was found. Otherwise the manifest href is joined to opfDir exactly
   * as written, without decoding.
   */
  public String getCoverPath()
  {
    String path = null;

    if (this.coverItem != null) {
      String href = this.coverItem.href;
      path = this.opfDir + "/" + href;
    }
    return path;
  }

  /**
   * Returns the title that fillSpineTitles stored, not a file name. The result is "" for an empty
   * spine or an index past the end; only the upper bound is checked.
   */
  public String getSpineFile(int index)
  {
    if ((this.spineItems == null) || (this.spineItems.size() == 0)) {
      return "";
    }
    if (index > this.spineItems.size() - 1)
      return "";
    SpineItem item = (SpineItem)this.spineItems.get(index);
    return item.title;
  }

  /**
   * The address of the chapter's file (opfDir + "/" + href), or "" outside the spine.
   */
  public String getChapterPath(int index)
  {
    // Both bounds are checked here, and the index refers to the filtered spine.
    if ((index < 0) || (index > this.spineItems.size() - 1))
      return "";
    return ((SpineItem)this.spineItems.get(index)).path;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  /**
   * Compares the URL-decoded last path segment of the spine item with each nav point's href in TOC
   * order, ignoring case, and takes the first match's title. For example,
   * "OEBPS/Text/ch%201.xhtml" and the nav href "Text/ch%201.xhtml" both reduce to "ch 1.xhtml".
   * Because the parsers store href without the fragment, indexOf returns -1 and the whole href is
   * used. An unmatched first item gets "Title", other unmatched items get null, and any exception
   * returns null.
   */
  String getTitle(int index)
  {
    try
    {
      SpineItem entry = (SpineItem)this.spineItems.get(index);
      String path = URLDecoder.decode(new File(entry.path).getName(), "UTF-8");
      String title = null;
      int i = 0; for (int count = this.navigation.getCount(); i < count; ++i) {
        NavPoint pt = this.navigation.getQueuedPage(i);

        String pathFrag = pt.href.substring(pt.href.indexOf("#") + 1);

        if (URLDecoder.decode(new File(pathFrag).getName(), "UTF-8")
          .equalsIgnoreCase(path)) {
          title = pt.title;
          break;
        }
      }
      if ((title == null) && (index == 0))
        title = "Title";
      return title;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public String getParentPath(String url)
  {
    File f = new File(url);

    String parent = f.getParent();

    if (parent.contains("http:")) {
      parent = parent.replace("http:", "http:/");
    }

    return parent;
  }

  /**
   * Stores the first non-loopback IPv4 address. If none exists it stores "", and getHost then
   * falls back to "localhost".
   */
  public void detectHost() {
    this.host = getLocalIp(true);
  }

  /**
   * Tries three lookups in turn: the manifest id equal to tocId (an empty value or one containing
   * "null" becomes "ncx") gives type 0; the id "toc" gives type 1; the first item whose properties
   * contain "nav" gives type 1. When all three fail it returns null. The first lookup failing
   * leaves tocId set to "toc".
   */
  public String findTocHref() {
    if ((this.tocId == null) || (this.tocId.length() == 0) || 
      (this.tocId.contains("null"))) {
      this.tocId = "ncx";
    }

    for (int i = 0; i < this.manifestItems.size(); ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);

      if (item.id.equals(this.tocId)) {
        this.tocType = 0;
        return item.href;
      }
    }
    this.tocId = "toc";

    for (int i = 0; i < this.manifestItems.size(); ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);

      if (item.id.equals(this.tocId)) {
        this.tocType = 1;
        return item.href;
      }

    }

    for (int i = 0; i < this.manifestItems.size(); ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);

      if (item.properties.contains("nav")) {
        this.tocType = 1;
        return item.href;
      }

    }

    return null;
  }

  /**
   * Keeps the text after the last colon, so "dc:title" becomes "title" and "opf:metadata" becomes
   * "metadata". Names without a colon, such as "#text", are returned unchanged.
   */
  public String stripPrefix(String str) {
    String newstr = null;

    if (str == null) return null;

    newstr = str;

    int pos = newstr.lastIndexOf(":");
    if (pos != -1) {
      newstr = newstr.substring(pos + 1, newstr.length());
    }
    return newstr;
  }

  /**
   * The order is required: each step reads fields set by the ones before it. Failures in prepare
   * or parseEncryption are printed and ignored, so books without an encryption file still load.
   * parseContainer and parseOpf rethrow and abort the load, while display-option errors are
   * swallowed. parseToc depends on tocPath and tocType, which are set inside parseOpf.
   * fillSpineTitles needs the filled navigation, and notifyReady is posted last.
   */
  public void load(int port) {
    validate(port);
    try
    {
      prepare();
      parseEncryption();
    } catch (Exception e) {
      e.printStackTrace();
    }
    parseContainer();
    loadDisplayOptions();
    parseOpf();
    parseToc();
    fillSpineTitles();
    detectRtlCss();
    notifyReady();
    this.parsed = true;
  }

  /**
   * Runs at the end of parseOpf. It gives each spine item its manifest href and its opfDir-based
   * path, and an overlay URL when it has one. Non-linear items are then filtered out, and
   * idToIndex is built over the spine that remains. An exception is printed and leaves the spine
   * partly filled.
   */
  public void completeSpine()
  {
    int end;
    try
    {
      Log.w("EPub", "completeSpine()");

      this.tocPath = (this.opfDir + "/" + findTocHref());

      // The size is captured before any removal, so the reverse loop below starts from the last
      // original index.
      end = this.spineItems.size();

      for (int i = 0; i < this.spineItems.size(); ++i) {
        SpineItem spineItem = (SpineItem)this.spineItems.get(i);
        String href = idToHref(spineItem.idref);
        spineItem.path = (this.opfDir + "/" + href);
        spineItem.fileName = href;
        spineItem.href = href;

        if (hasMediaOverlay(spineItem.idref)) {
          String mediaOverlay = idToHref(getMediaOverlay(spineItem.idref));

          String filePath = extractFileName(mediaOverlay);

          // Only the overlay's file-name segment is encoded. For example, "smil/chap 1.smil" gives
          // "chap 1.smil", which encodes to "chap+1.smil", so the URL ends in "smil/chap+1.smil".
          String encodePath = URLEncoder.encode(filePath, "UTF-8");

          mediaOverlay = mediaOverlay.replace(filePath, encodePath);
          spineItem.url = (this.opfDir + "/" + mediaOverlay);
          spineItem.hasMediaOverlay = true;
        }
      }

      if (!this.fixedLayout) {
        for (SpineItem item : (ArrayList<SpineItem>) this.spineItems) {
          if (item.linear.contains("no")) {
            this.nonLinearItems.add(item);
          }
        }
        // Removing from the back keeps the indices of the items not yet checked stable. Any linear
        // value containing "no" counts as non-linear.
        for (int i = end - 1; i >= 0; --i) {
          if (((SpineItem)this.spineItems.get(i)).linear
            .contains("no")) {
            this.spineItems.remove(i);
          }
        }
      }
      // Built only after the removals, so a non-linear item keeps no entry here.
      for (int i = 0; i < this.spineItems.size(); ++i) {
        SpineItem spineItem = (SpineItem)this.spineItems.get(i);
        this.idToIndex.put(spineItem.idref, Integer.valueOf(i));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void logDebug(String txt)
  {
    // Lines are written only when EpubUtil.isLoggingEnabled() returns true.
    if (!EpubUtil.isLoggingEnabled())
      return;
    Log.w("EPub", txt);
  }

  /**
   * Returns the href of the first manifest item with this id, or null when none matches.
   */
  public String idToHref(String id)
  {
    int i = 0; for (int count = this.manifestItems.size(); i < count; ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);
      if (item.id.equals(id)) {
        return item.href;
      }
    }
    return null;
  }

  /**
   * Only the first rootfile element is used, and its full-path is taken relative to the book root.
   * The connect timeout is 1000 ms and no read timeout is set. A missing rootfile or attribute
   * surfaces as an exception that is rethrown unchecked.
   */
  public void parseContainer() {
    try {
      String urlStr = this.baseUrl + "/" + "META-INF/container.xml";
      URL url = new URL(urlStr);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout(1000);

      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(conn.getInputStream());

      Node rootNode = doc.getElementsByTagName("rootfile").item(0);
      String opsPath = rootNode.getAttributes().getNamedItem("full-path")
        .getNodeValue();

      this.opfPath = (this.baseUrl + "/" + opsPath);

      this.opfDir = getParentPath(this.opfPath);
    } catch (Exception e) {
      e.printStackTrace();
      throw sneakyThrow(e);
    }
  }

  /**
   * Converts the encryption file into encryptionData. The root uuid becomes the title. Each
   * EncryptedData element becomes a ChapterEntry in items, and each EncryptedKey element becomes a
   * ChapterRef in resources. Both store the Id, the EncryptionMethod Algorithm (metadata), KeyInfo
   * details (spine) and CipherData (toc). Top-level elements are found by their literal tag names,
   * but child names are compared after stripPrefix, so prefixed children still match.
   */
  public void parseEncryption()
  {
    try {
      String urlStr = this.baseUrl + "/" + "META-INF/encryption.xml";
      URL url = new URL(urlStr);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout(1000);

      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(conn.getInputStream());
      this.encryptionData = new NavItem();
      // Set as soon as the document parses, even when it holds no entries.
      this.encryptionParsed = true;

      if (doc.getDocumentElement().getAttributes().getNamedItem("uuid") != null) {
        this.encryptionData.title = doc.getDocumentElement().getAttributes().getNamedItem("uuid").getNodeValue();
      }

      NodeList dataItems = doc.getElementsByTagName("EncryptedData");
      for (int j = 0, dataCount = dataItems.getLength(); j < dataCount; ++j) {
        Node item = dataItems.item(j);

        ChapterEntry entry = new ChapterEntry();
        if (item.getAttributes().getNamedItem("Id") != null) {
          entry.id = item.getAttributes().getNamedItem("Id").getNodeValue();
        }
        NodeList dataChildNodes = item.getChildNodes();
        int i = 0; for (int nodeCount = dataChildNodes.getLength(); i < nodeCount; ++i) {
          Node childNode = dataChildNodes.item(i);
          String nodeName = stripPrefix(childNode.getNodeName());
          if (nodeName.equals("EncryptionMethod")) {
            TextHolder textHolder = new TextHolder();
            if (childNode.getAttributes().getNamedItem("Algorithm") != null) {
              textHolder.text = childNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
            }

            entry.metadata = textHolder;
          }
          if (nodeName.equals("KeyInfo")) {
            MediaEntry keyEntry = new MediaEntry();
            NodeList keyChildNodes = childNode.getChildNodes();
            int k = 0; for (int keyNodesCount = keyChildNodes.getLength(); k < keyNodesCount; ++k) {
              Node keyChildNode = keyChildNodes.item(k);
              String keyNodeName = stripPrefix(keyChildNode.getNodeName());
              // Within KeyInfo, resource text goes to id and KeyName text to path. Only a
              // RetrievalMethod continues past this point, and its URI and Type fill a TextPair; a
              // later RetrievalMethod replaces an earlier one.
              if (keyNodeName.equals("resource")) {
                keyEntry.id = keyChildNode.getTextContent();
              }
              if (keyNodeName.equals("KeyName")) {
                keyEntry.path = keyChildNode.getTextContent();
              }
              if (!keyNodeName.equals("RetrievalMethod")) continue;
              TextPair textHolder = new TextPair();
              if (keyChildNode.getAttributes().getNamedItem("URI") != null) {
                textHolder.key = keyChildNode.getAttributes().getNamedItem("URI").getNodeValue();
              }
              if (keyChildNode.getAttributes().getNamedItem("Type") != null) {
                textHolder.value = keyChildNode.getAttributes().getNamedItem("Type").getNodeValue();
              }
              keyEntry.media = textHolder;
            }

            entry.spine = keyEntry;
          }
          // An EncryptionMethod or KeyInfo child also reaches this check and is skipped here, so
          // each child fills at most one slot.
          if (!nodeName.equals("CipherData")) continue;
          CipherData cipherData = new CipherData();
          NodeList cipherChildNodes = childNode.getChildNodes();
          int k = 0; for (int cipherNodesCount = cipherChildNodes.getLength(); k < cipherNodesCount; ++k) {
            Node cipherChildNode = cipherChildNodes.item(k);
            String cipherNodeName = stripPrefix(cipherChildNode.getNodeName());
            if ((cipherNodeName.equals("CipherReference")) && 
              (cipherChildNode.getAttributes().getNamedItem("URI") != null)) {
              cipherData.reference = cipherChildNode.getAttributes().getNamedItem("URI").getNodeValue();
            }
            if (cipherNodeName.equals("CipherValue")) {
              cipherData.value = cipherChildNode.getTextContent();
            }
          }
          entry.toc = cipherData;
        }
        this.encryptionData.items.add(entry);
      }

      // EncryptedKey elements are read in the same shape as the EncryptedData loop above, but land
      // in resources instead of items.
      NodeList keys = doc.getElementsByTagName("EncryptedKey");
      int j = 0; for (int keyCount = keys.getLength(); j < keyCount; ++j) {
        Node item = keys.item(j);

        ChapterRef chapRef = new ChapterRef();
        if (item.getAttributes().getNamedItem("Id") != null) {
          chapRef.id = item.getAttributes().getNamedItem("Id").getNodeValue();
        }
        NodeList childNodes = item.getChildNodes();
        int k = 0; for (int childCount = childNodes.getLength(); k < childCount; ++k) {
          Node childNode = childNodes.item(k);
          String nodeName = stripPrefix(childNode.getNodeName());
          if (nodeName.equals("EncryptionMethod")) {
            TextHolder uuidHolder = new TextHolder();
            if (childNode.getAttributes().getNamedItem("Algorithm") != null) {
              uuidHolder.text = childNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
            }
            chapRef.metadata = uuidHolder;
          }
          if (nodeName.equals("KeyInfo")) {
            MediaEntry fileEntry = new MediaEntry();
            NodeList fileChildNodes = childNode.getChildNodes();
            int i = 0; for (int fileNodesCount = fileChildNodes.getLength(); i < fileNodesCount; ++i) {
              Node fileChildNode = fileChildNodes.item(i);
              String fileNodeName = stripPrefix(fileChildNode.getNodeName());
              if (fileNodeName.equals("resource")) {
                fileEntry.id = fileChildNode.getTextContent();
              }
              if (fileNodeName.equals("KeyName")) {
                fileEntry.path = fileChildNode.getTextContent();
              }
              if (!fileNodeName.equals("RetrievalMethod")) continue;
              TextPair uriHolder = new TextPair();
              if (fileChildNode.getAttributes().getNamedItem("URI") != null) {
                uriHolder.key = fileChildNode.getAttributes().getNamedItem("URI").getNodeValue();
              }
              if (fileChildNode.getAttributes().getNamedItem("Type") != null) {
                uriHolder.value = fileChildNode.getAttributes().getNamedItem("Type").getNodeValue();
              }
              fileEntry.media = uriHolder;
            }

            chapRef.spine = fileEntry;
          }
          if (!nodeName.equals("CipherData")) continue;
          CipherData cipherData = new CipherData();
          NodeList cipherChildNodes = childNode.getChildNodes();
          int c = 0; for (int cipherNodesCount = cipherChildNodes.getLength(); c < cipherNodesCount; ++c) {
            Node cipherChildNode = cipherChildNodes.item(c);
            String cipherNodeName = stripPrefix(cipherChildNode.getNodeName());
            if ((cipherNodeName.equals("CipherReference")) && 
              (cipherChildNode.getAttributes().getNamedItem("URI") != null)) {
              cipherData.reference = cipherChildNode.getAttributes().getNamedItem("URI").getNodeValue();
            }
            if (cipherNodeName.equals("CipherValue")) {
              cipherData.value = cipherChildNode.getTextContent();
            }
          }
          chapRef.toc = cipherData;
        }
        this.encryptionData.resources.add(chapRef);
      }
      logDebug("parseEncryption finished"); } catch (Exception e) {
      e.printStackTrace();
      throw sneakyThrow(e);
    }
  }

  /**
   * Stops at the first manifest item with this id. The result is false when no item matches or
   * that item had no media-overlay attribute.
   */
  public boolean hasMediaOverlay(String id) {
    boolean overlay = false;
    int i = 0; for (int count = this.manifestItems.size(); i < count; ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);
      if (!item.id.equals(id))
        continue;
      if (item.hasMediaOverlay) {
        overlay = true;
      }
      break;
    }
    return overlay;
  }

  public String getMediaOverlay(String id)
  {
    int i = 0; for (int count = this.manifestItems.size(); i < count; ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);
      if (item.id.equals(id)) {
        return item.mediaOverlay;
      }
    }
    return null;
  }

  public void prepare()
  {
  }

  public String extractFileName(String path) {
    return path.replaceFirst(".*/([^/?]+).*", "$1");
  }

  /**
   * Reads the OPF package: meta tags first, then the metadata children, manifest, spine, the cover
   * fallback and the guide. It then derives verticalWriting and calls completeSpine. Any failure
   * is printed and rethrown unchecked, which aborts load.
   */
  public void parseOpf() {
    try {
      URL url = new URL(this.opfPath);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout(1000);

      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(conn.getInputStream());

      // Handles both meta styles: property metas carry rendition values in their text, while name
      // metas carry cover and generator values in their content attribute.
      NodeList metaTags = doc.getElementsByTagName("meta");
      int m = 0; for (int metaCount = metaTags.getLength(); m < metaCount; ++m) {
        Node item = metaTags.item(m);
        if (item.getAttributes().getNamedItem("property") != null) {
          String property = item.getAttributes().getNamedItem("property")
            .getNodeValue();
          if (property.equals("rendition:layout")) {
            String value = item.getTextContent();
            if ((value != null) && (value.equals("pre-paginated")))
            {
              this.fixedLayout = true;
            }
          }
          if (property.equals("rendition:spread")) {
            String value = item.getTextContent();
            if (value != null) {
              if (value.equals("none"))
                this.spread = 8;
              else if (value.equals("landscape"))
                this.spread = 1;
              else if (value.equals("portrait"))
                this.spread = 2;
              else if (value.equals("both"))
                this.spread = 4;
              else if (value.equals("auto")) {
                this.spread = 0;
              }
            }
          }

          if (property.equals("rendition:orientation")) {
            String value = item.getTextContent();
            if (value != null) {
              if (value.equals("landscape"))
                this.orientation = 1;
              else if (value.equals("portrait"))
                this.orientation = 2;
              else if (value.equals("auto")) {
                this.orientation = 0;
              }
            }

          }

        }

        if (item.getAttributes().getNamedItem("name") != null) {
          String name = item.getAttributes().getNamedItem("name").getNodeValue();

          // A meta with a name is expected to also have a content attribute.
          String content = item.getAttributes().getNamedItem("content").getNodeValue();

          if (name.contains("cover")) {
            this.coverId = content;
          }
          if ((name.contains("generator")) && (content.contains("PubCoder")))
            this.generatedByPubCoder = true;
        }
      }
      // The default factory is not namespace-aware, so a prefixed "opf:metadata" element is looked
      // up by that literal name as a fallback.
      Node metaNode = doc.getElementsByTagName("metadata").item(0);

      if (metaNode == null) {
        metaNode = doc.getElementsByTagName("opf:metadata").item(0);
      }
      NodeList nodes = metaNode.getChildNodes();
      Node metaChild = null;
      String itemName = null;
      // If an element repeats, later values overwrite earlier ones. For two creator elements, the
      // second one is kept.
      for (int i = 0, count = nodes.getLength(); i < count; ++i) {
        metaChild = nodes.item(i);
        itemName = stripPrefix(metaChild.getNodeName());
        if (itemName.equals("title"))
          this.title = metaChild.getTextContent();
        else if (itemName.equals("creator"))
          this.creator = metaChild.getTextContent();
        else if (itemName.equals("subject"))
          this.subject = metaChild.getTextContent();
        else if (itemName.equals("language"))
          this.language = metaChild.getTextContent();
        else if (itemName.equals("rights"))
          this.rights = metaChild.getTextContent();
        else if (itemName.equals("publisher"))
          this.publisher = metaChild.getTextContent();
        else if (itemName.equals("identifier"))
          this.identifier = metaChild.getTextContent();
        else if (itemName.equals("description"))
          this.description = metaChild.getTextContent();
        else if (itemName.equals("source"))
          this.source = metaChild.getTextContent();
        else if (itemName.equals("date")) {
          this.date = metaChild.getTextContent();
        }
      }
      Node manifestNode = doc.getElementsByTagName("manifest").item(0);

      NodeList itemRefs = manifestNode.getChildNodes();

      Node itemRef = null;
      for (int i = 0, count = itemRefs.getLength(); i < count; ++i) {
        itemRef = itemRefs.item(i);
        itemName = stripPrefix(itemRef.getNodeName());
        // Every item needs id and href attributes. The media type is read from "media-type", or
        // from "mediatype" when the first is absent.
        if (itemName.equals("item")) {
          ManifestItem mfItem = new ManifestItem();
          mfItem.id = itemRef.getAttributes().getNamedItem("id").getNodeValue();

          if (mfItem.id.toLowerCase().contains("palaoo_options"))
          {
            this.spread = 8;
          }
          mfItem.href = itemRef.getAttributes().getNamedItem("href").getNodeValue();
          if (itemRef.getAttributes().getNamedItem("media-type") != null) {
            mfItem.mediaType = itemRef.getAttributes().getNamedItem("media-type")
              .getNodeValue();
          }
          else if (itemRef.getAttributes().getNamedItem("mediatype") != null) {
            mfItem.mediaType = itemRef.getAttributes().getNamedItem("mediatype")
              .getNodeValue();
          }
          if (itemRef.getAttributes().getNamedItem("properties") != null) {
            mfItem.properties = itemRef.getAttributes().getNamedItem("properties")
              .getNodeValue();
          }
          if (itemRef.getAttributes().getNamedItem("media-overlay") != null) {
            mfItem.mediaOverlay = itemRef.getAttributes().getNamedItem("media-overlay")
              .getNodeValue();
            mfItem.hasMediaOverlay = true;
          }

          if (mfItem.id.equalsIgnoreCase(this.coverId)) {
            this.coverItem = mfItem;
          }
          this.manifestItems.add(mfItem);

          // Keyed by the decoded href so that TOC hrefs with escapes decode to the same key in
          // indexOfHref.
          String decoded = urlDecode(mfItem.href);
          this.hrefToId.put(decoded, mfItem.id);
        }
      }
      Node spineNode = doc.getElementsByTagName("spine").item(0);
      Node currItem;
      // A missing toc attribute makes getNamedItem return null; the resulting exception selects
      // "ncx".
      try {
        currItem = spineNode.getAttributes().getNamedItem("toc");
        this.tocId = currItem.getNodeValue();
      } catch (Exception e) {
        this.tocId = "ncx";
      }

      // A missing page-progression-direction attribute fails the same way and leaves the book
      // left-to-right.
      try
      {
        currItem = spineNode.getAttributes()
          .getNamedItem("page-progression-direction");

        if (currItem.getNodeValue().equalsIgnoreCase("rtl"))
          this.rightToLeft = true;
        else
          this.rightToLeft = false;
      } catch (Exception e) {
        this.rightToLeft = false;
      }

      itemRefs = spineNode.getChildNodes();
      itemRef = null;
      String itemNamex = null;
      for (int i = 0, count = itemRefs.getLength(); i < count; ++i) {
        itemRef = itemRefs.item(i);
        itemNamex = stripPrefix(itemRef.getNodeName());
        if (!itemNamex.equals("itemref"))
          continue;
        SpineItem spItem = new SpineItem();
        spItem.idref = itemRef.getAttributes().getNamedItem("idref").getNodeValue();

        // When the linear attribute is absent, the item counts as linear ("yes").
        currItem = itemRef.getAttributes().getNamedItem("linear");
        if (currItem != null)
          spItem.linear = currItem.getNodeValue();
        else {
          spItem.linear = "yes";
        }

        this.spineItems.add(spItem);
      }
      // no cover named in the metadata: fall back to an image manifest item called "cover"
      if (this.coverItem == null) {
        // The loop does not stop at the first match, so the last image whose href or id contains
        // "cover" wins.
        for (int i = 0; i < this.manifestItems.size(); ++i) {
          ManifestItem mfItem = (ManifestItem)this.manifestItems.get(i);
          if ((mfItem.mediaType != null) && (mfItem.mediaType.contains("image")) && ((mfItem.href.contains("cover")) || (mfItem.id.contains("cover"))))
          {
            this.coverItem = mfItem;
          }
        }
      }
      Node guideNode = doc.getElementsByTagName("guide").item(0);

      // The guide is optional; without one, guideRefs stays empty.
      if (guideNode != null) {
        NodeList refs = guideNode.getChildNodes();
        int i = 0; for (int count = refs.getLength(); i < count; ++i) {
          Node refNode = refs.item(i);
          itemName = stripPrefix(refNode.getNodeName());
          if (!itemName.equals("reference"))
            continue;
          BookMeta dc = new BookMeta();
          if (refNode.getAttributes().getNamedItem("type") != null) {
            dc.author = refNode.getAttributes().getNamedItem("type").getNodeValue();
          }
          if (refNode.getAttributes().getNamedItem("title") != null) {
            dc.language = refNode.getAttributes().getNamedItem("title").getNodeValue();
          }
          if (refNode.getAttributes().getNamedItem("href") != null) {
            dc.title = refNode.getAttributes().getNamedItem("href").getNodeValue();
          }
          this.guideRefs.add(dc);
        }
      }

      // Vertical writing needs both conditions: right-to-left progression and a language
      // containing "ja", "ko" or "zh". For example, "ja" with rtl gives true, while "ja" with ltr
      // gives false.
      if ((!this.rightToLeft) || 
        ((!this.language.contains("ja")) && (!this.language.contains("ko")) && (!this.language.contains("zh"))))
      {
        this.verticalWriting = false;
      }
      else this.verticalWriting = true;

      // Must run after the manifest and spine are filled and after fixedLayout is final, because
      // it decides whether non-linear items are filtered out.
      completeSpine();
    } catch (Exception e) {
      e.printStackTrace();
      throw sneakyThrow(e);
    }
  }

  /**
   * Resolves a TOC href to a spine index. The decoded href is looked up in hrefToId; if that
   * fails, any manifest href containing it supplies the id, and the last such match wins. An id
   * that cannot be resolved, or one missing from idToIndex (such as a removed non-linear item),
   * gives 0.
   */
  int indexOfHref(String href) {
    href = urlDecode(href);
    
    String id = (String)this.hrefToId.get(href);

    if ((id == null) || (id.length() == 0)) {
      for (int i = 0; i < this.manifestItems.size(); ++i) {
        ManifestItem item = (ManifestItem)this.manifestItems.get(i);
        if (item.href.contains(href)) {
          id = item.id;
        }
      }
    }
    if ((id == null) || (id.length() == 0)) {
      return 0;
    }
    try
    {
      Integer i = (Integer)this.idToIndex.get(id);
      return i.intValue();
    } catch (Exception e) {
    }
    return 0;
  }

  /**
   * The TOC format was chosen by findTocHref during completeSpine, so parseOpf must have run
   * before this.
   */
  public void parseToc() {
    try {
      if (this.tocType == 0)
        parseNcx();
      else
        parseHtmlToc();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * No timeouts are set here. A malformed URL or any I/O failure returns "".
   */
  public String readUrl(String urlString) {
    String out = "";
    try {
      URL url = new URL(urlString);
      URLConnection conn = url.openConnection();
      out = readStream(conn.getInputStream());
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return out;
  }

  /**
   * Must run after parseToc, because getTitle matches spine items against the filled navigation.
   */
  void fillSpineTitles() {
    for (int i = 0; i < this.spineItems.size(); ++i) {
      SpineItem item = (SpineItem)this.spineItems.get(i);
      item.title = getTitle(i);
    }
  }

  /**
   * Every navPoint in the document is queued in document order, nested ones included, each with
   * its depth. Child names are compared without stripping a prefix. The title comes from the last
   * text child of navLabel, and the content src is split at the first "#".
   */
  public void parseNcx()
  {
    try
    {
      if (this.tocPath.contains("null")) {
        return;
      }

      int orderNumber = 0;

      URL url = new URL(this.tocPath);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout(1000);

      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(conn.getInputStream());

      NodeList nodeList = doc.getElementsByTagName("navPoint");

      int n = 0; for (int navCount = nodeList.getLength(); n < navCount; ++n) {
        Node currentItem = nodeList.item(n);

        String itemName = stripPrefix(currentItem.getNodeName());
        if (!itemName.equals("navPoint"))
          continue;
        NavPoint navPoint = new NavPoint();

        Node parentNode = null;

        NodeList list1 = currentItem.getChildNodes();
        int i = 0; for (int count1 = list1.getLength(); i < count1; ++i) {
          Node item1 = list1.item(i);
          if (item1.getNodeName().equals("navLabel")) {
            NodeList list2 = item1.getChildNodes();
            int j = 0; for (int count2 = list2.getLength(); j < count2; ++j) {
              Node item2 = list2.item(j);
              if (item2.getNodeName().equals("text")) {
                navPoint.title = item2.getTextContent();
              }
            }
          }
          if (item1.getNodeName().equals("content")) {
            navPoint.src = item1.getAttributes().getNamedItem("src").getNodeValue();
            int index = navPoint.src.indexOf('#');

            // Example: "ch2.xhtml#sec3" gives href "ch2.xhtml" and fragment "sec3". Without a "#",
            // the fragment is "".
            if (index != -1) {
              navPoint.href = navPoint.src.substring(0, index);

              navPoint.fragment = navPoint.src.substring(index + 1, navPoint.src.length());
            }
            else {
              navPoint.href = navPoint.src;
              navPoint.fragment = "";
            }
          }
        }
        parentNode = currentItem.getParentNode();

        // nesting depth is the number of enclosing navPoint elements
        while ((parentNode != null) && 
          (parentNode.getNodeName().equals("navPoint"))) {
          parentNode = parentNode.getParentNode();
          navPoint.depth += 1;
        }

        navPoint.order = orderNumber;
        orderNumber++;
        // Chapter and page index both receive the same spine index, which is 0 when the href
        // cannot be resolved.
        navPoint.chapterIndex = navPoint.pageIndex = indexOfHref(navPoint.href);
        this.navigation.enqueue(navPoint);
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Treats every a element in the TOC document as one flat entry at depth 0, in document order.
   * Each anchor needs an href attribute, and its title is the anchor's full text content, nested
   * text included.
   */
  public void parseHtmlToc() {
    try {
      if (this.tocPath.contains("null")) {
        return;
      }

      int orderNumber = 0;

      URL url = new URL(this.tocPath);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout(1000);

      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(conn.getInputStream());

      NodeList anchors = doc.getElementsByTagName("a");

      Node item = null;
      int i = 0; for (int navCount = anchors.getLength(); i < navCount; ++i) {
        NavPoint navPoint = new NavPoint();
        item = anchors.item(i);
        navPoint.src = item.getAttributes().getNamedItem("href").getNodeValue();
        int index = navPoint.src.indexOf('#');
        if (index != -1) {
          navPoint.href = navPoint.src.substring(0, index);

          navPoint.fragment = navPoint.src.substring(index + 1, navPoint.src.length());
        }
        else
        {
          navPoint.href = navPoint.src;
          navPoint.fragment = "";
        }

        navPoint.title = item.getTextContent();

        navPoint.depth = 0;

        navPoint.order = orderNumber;
        orderNumber++;
        navPoint.chapterIndex = navPoint.pageIndex = indexOfHref(navPoint.href);
        this.navigation.enqueue(navPoint);
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Fetches every manifest item whose href contains ".css", relative to opfDir. Any stylesheet
   * matching "direction", optional whitespace, ":" and "rtl" (case-sensitive) sets rightToLeft. A
   * fetch failure yields "", which is simply skipped.
   */
  public void detectRtlCss() {
    for (int i = 0; i < this.manifestItems.size(); ++i) {
      ManifestItem item = (ManifestItem)this.manifestItems.get(i);
      if (!item.href.contains(".css"))
        continue;
      String url = this.opfDir + "/" + item.href;
      String css = readUrl(url);
      String foundString = matchFirst(css, "direction\\s*:\\s*rtl");
      if (foundString == null) {
        break;
      }
      if (foundString.isEmpty())
        continue;
      this.rightToLeft = true;
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast neither wraps nor converts the exception. The method never returns; its
    // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the compiler
    // accepts the path as ending there.
    throw (T) thrown;
  }
}
