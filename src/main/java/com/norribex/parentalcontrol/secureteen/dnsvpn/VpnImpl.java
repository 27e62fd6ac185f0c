package com.norribex.parentalcontrol.secureteen.dnsvpn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.service.BrowserBlockChecker;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Decides, for each looked-up domain, whether the browser in front may reach it.
 */
public class VpnImpl extends android.net.VpnService {
    /**
     * Reads from the tunnel descriptor; each read yields a packet the device sent toward the
     * in-tunnel DNS server. It is set in onStartCommand only when establish returned a descriptor,
     * and only the reader thread in startPacketLoop reads it.
     */
    public static FileInputStream in;
    /**
     * Writes to the same descriptor as in, so bytes written here reach the device as packets
     * coming back out of the tunnel. The reader thread passes it to each SecureTeenVPNQueRunable
     * together with the reply bytes.
     */
    public static FileOutputStream out;
    /**
     * Set to the running service in onStartCommand once the PermissionManager exists.
     * closeInterface clears it, and onDestroy clears it again; null means no started instance.
     */
    public static VpnImpl mInstance = null;
    public static boolean isUDP = false;
    /**
     * Last name handed to getRedirectForDomain. Every return from inside that method's try leaves
     * it holding that name; only the exception path resets it to the empty string.
     */
    public static String myURL = "";
    /**
     * Status string from the last block decision, compared with BrowserBlockChecker.blockedStatus
     * ignoring case. Excluded names, and the notfound case before Lollipop, set it to
     * allowedStatus without a check. When checkPackageName fails, getRedirectForDomain leaves it
     * holding the previous query's status.
     */
    public static String myURLBlockStatus = "";
    /**
     * Guards onStartCommand against a second setup. It is true from the first start on and becomes
     * false again only in closeInterface or onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Package names of browser and proxy apps. The switch in checkPackageName lists its cases in
     * this same order, from the first entry to the last, and gives each case a store title.
     */
    public static String[] BROWSERS_PACKAGES = new String[]{
            "com.UCMobile.intl",
            "org.mozilla.firefox",
            "com.ksmobile.cb",
            "com.android.browser",
            "mobi.mgeek.TunnyBrowser",
            "com.opera.mini.native",
            "com.uc.browser.en",
            "quick.browser.secure",
            "com.cloudmosa.puffinFree",
            "mark.via.gp",
            "com.transsion.phoenix",
            "com.cmcm.armorfly",
            "com.opera.browser",
            "com.mx.browser",
            "com.proxybrowser.vpn.unblock.sites.browser",
            "com.apusapps.browser",
            "com.chrome.beta",
            "com.android.chrome",
            "com.opera.mini.native.beta",
            "com.mmbox.browser",
            "com.vc.browser",
            "com.ecosia.android",
            "iron.web.jalepano.browser",
            "net.rocket.browser",
            "com.baidu.browser.inter",
            "com.superapps.browser",
            "com.yandex.browser",
            "com.jiubang.browser",
            "browser4g.fast.internetwebexplorer",
            "net.ac.browser",
            "com.browser.tssomas",
            "com.opera.browser.beta",
            "com.brave.browser",
            "org.mozilla.firefox_beta",
            "com.boatgo.browser",
            "css.indian.browser",
            "com.sec.android.app.sbrowser",
            "net.yoloapps.browser",
            "net.fast.web.browser",
            "com.explore.web.browser",
            "org.mozilla.focus",
            "com.mmbox.xbrowser.pro",
            "acr.browser.raisebrowserfull",
            "com.sec.android.app.sbrowser.beta",
            "com.hawk.android.browser",
            "com.mebrowser.webapp",
            "com.baidu.browserhd.inter",
            "com.dolphin.browser.zero",
            "com.webrowser",
            "com.hsv.powerbrowser",
            "com.boatbrowser.free",
            "nu.tommie.inbrowser",
            "org.easyweb.browser",
            "com.mx.browser.tablet",
            "com.uc.browser.en.android.go",
            "org.torproject.android",
            "com.halo.browser",
            "it.nikodroid.offline",
            "info.guardianproject.orfox",
            "com.ghostery.android.ghostery",
            "com.baidu.browser.inter.mini",
            "com.apn.mobile.browser.infosonics",
            "fast.explorer.web.browser",
            "org.adblockplus.browser",
            "com.wUDBrowserFastDownload_5269078",
            "arun.com.chromer",
            "webexplorer.amazing.speed",
            "com.apn.mobile.browser.multilaser",
            "com.BrowserHUB",
            "com.ninesky.browser",
            "com.orbitum.browser",
            "secure.explorer.web.browser",
            "com.boatbrowser.tablet",
            "com.ilegendsoft.mercury",
            "internet.webbrowser.explorer",
            "com.browser.indian",
            "com.appsverse.photon",
            "com.yandex.browser.alpha",
            "com.yandex.browser.beta",
            "com.ape.apps.networkbrowser",
            "com.gl9.cloudBrowser",
            "com.apus.web.browser.pro",
            "com.getfilefrom.browserdownloader",
            "com.exampledev.FreePrivateBrowser",
            "com.wBingobrowserapp",
            "acr.browser.barebones",
            "com.free.vpn.unblock.sites.usproxy",
            "com.airwatch.browser",
            "com.hsv.freeadblockerbrowser",
            "com.appfour.wearbrowser",
            "com.xnxx.xvideos.clbrowser",
            "explore.web.browser",
            "com.dewmobile.kuaiya.web",
            "com.wSpeedBrowser4G",
            "com.wInternet_3985304",
            "hero.browser4g.internet",
            "internet.browser5g.speed",
            "nextapp.atlas",
            "com.cloudmosa.puffin",
            "mobi.browser.flfoxpro",
            "acr.browser.lightning",
            "com.dolphin.browser.express.web",
            "com.apusapps.browser.turbo",
            "mobi.browser.flashfox",
            "jp.ddo.pigsty.HabitBrowser",
            "netexplore.internetweb.browser4g",
            "fast.private.secure.browser",
            "com.chimbori.hermitcrab",
            "com.instantbits.cast.webvideo",
            "com.tools.dminibrowser",
            "com.tencent.mtt.intl",
            "com.exsoul",
            "com.sampledev.privatebrowser",
            "internet.browser4g.web",
            "tools.browser.webbrowser",
            "com.quark.browser",
            "com.cliqz.browser",
            "com.kirinmini.browser",
            "com.nitron.mintbrowser",
            "mobicip.com.safeBrowserff",
            "browser.explore.fast.secure",
            "com.speedupbrowser4g5g",
            "com.ww4GFastSpeedBrowser",
            "com.fevdev.nakedbrowserlts",
            "com.tenta.android",
            "org.adblockplus.adblockplussbrowser",
            "com.dolphin.browser.engine",
            "jad.fast.internet.browser",
            "com.infthink.browser.lite",
            "com.coccoc.trinhduyet",
            "internet.browsing.surf",
            "sample.dev.com.speedup.browser7g",
            "com.ninnix96.pyrope.browser",
            "com.app.downloadmanager",
            "jp.hazuki.yuzubrowser",
            "nicola.web",
            "com.orbitdigitals.orbit.browser.web",
            "background.browser.simple",
            "com.su.per.speed.browser",
            "com.kiddoware.kidsafebrowser",
            "com.yandex.browser.lite",
            "com.appshub.explore.web.browser.fourgspeedbrowser",
            "com.chrome.dev",
            "com.robinapps.speedbrowser",
            "com.fiberlink.maas360.android.securebrowser",
            "org.iron.srware",
            "tcr.com.speedandroid.high5om",
            "com.saschaha.browser",
            "jp.myumyu.piggybrowser",
            "com.jiubang.browser.extension.accelerateplugin",
            "com.crowbar.beaverbrowser",
            "adblock.browser.lightning",
            "com.granitamalta.cloudbrowser",
            "com.privacy.protection.safebrowser",
            "com.disconnect.samsungcontentblocker",
            "ru.gelin.android.browser.open",
            "com.jiubang.browser.extension.autorefresh",
            "com.antiporn.pornoblock.safebrowser",
            "jp.co.fenrir.android.sleipnir",
            "com.qmobi.browser",
            "org.firstmm.browser",
            "com.flexible.smartess.fast.internet.browser",
            "com.nationaledtech.spinbrowser",
            "com.marc.browse",
            "com.wSpeedBrowsermini",
            "com.apptool.minibrowser",
            "com.dv.adm",
            "com.wFastBrowserMini",
            "com.fastest.pb.fb.browser",
            "org.Browser9G.fastinternetweb",
            "net.scweeny.CS.browser.dev",
            "com.appestry.split_browser",
            "com.webroot.secureweb",
            "in.browser.fastweb.indian",
            "jp.ddo.pigsty.Habit_Browser",
            "com.microsoft.intune.mam.managedbrowser",
            "com.cs.zero.browser",
            "tr.abak.simsekTarayici",
            "com.androidbull.incognito.browser",
            "com.outcoder.browser",
            "com.lu.browsergp",
            "com.nomone.vrbrowser",
            "com.chaozhuo.browser.x86",
            "fast.secure.light.browser",
            "com.makein.indianbrowser",
            "com.wuqinngen.bbmanga",
            "ru.mail.pulse",
            "com.procoit.kioskbrowser",
            "com.sibimobilelab.amazebrowser",
            "com.crowbar.beaverlite",
            "speed.web.browser",
            "com.jiubang.browser.extension.nexttranslate",
            "acr.browser.butterfly",
            "com.PcBrowserM",
            "com.dolphin.browser.android.jp",
            "akostaapps.clearbrowserhistory.free",
            "de.twokit.video.tv.cast.browser.firetv",
            "offspringjava.browser",
            "ru.mail.amigo",
            "com.qk.search.browser",
            "com.apn.mobile.browser.cherry",
            "com.superapps.abull.browser",
            "com.hiwapps.webbrowser",
            "com.adsbrower",
            "mobi.mgeek.TunnyBrowser.Theme.EnNightModeV10",
            "com.keepsolid.privatebrowser",
            "com.free.vpn.unblock.sites.browser",
            "com.wSpeedyBrowserTurbo4G",
            "com.mokee.yubrowser",
            "com.firemonkeybrowser",
            "com.thunkable.android.infinitivesapp.dbp",
            "jp.co.rarity.tvweb",
            "com.melloware.zeroconf",
            "com.wSpeedBrowserpro",
            "pcr.browser.polarity",
            "com.freeappstudiobest.freeproxybrowser",
            "vn.wada.browser",
            "com.bolero.skydrivebrowser",
            "pt.webprods.android.file.manager",
            "com.wTurboBrowserMini",
            "com.access_company.android.nflifebrowser.lite",
            "fyi.start.web.browser",
            "in.fulldive.browserlauncher",
            "com.decad3nce.hoverbrowser",
            "com.hecorat.azbrowser",
            "com.ultronmedia.browser",
            "in.browser.india",
            "com.jerky.browser2",
            "com.xyz.fullscreenbrowser",
            "co.zew.deebrowser",
            "com.gombosdev.browsertoggle",
            "com.internetweb.speedbrowser",
            "com.castify",
            "com.jiubang.browser.extension.screencut",
            "com.gazillion.browser",
            "com.stealthmobile.browser",
            "com.dbapp.android.mediahouse",
            "tk.klurige.fullscreenbrowser",
            "com.oryon.browser",
            "com.reachmobi.fastpagebrowser",
            "adblock.browser.no.ads",
            "lex.com.webbrowser",
            "com.izzld.extbrowser.gplayone",
            "sui.mRelease",
            "com.browser.donate",
            "com.seven.adclear.fsb",
            "galaxy.browser.gb.free",
            "com.appestry.split_browser_trial",
            "com.evda.connecttor",
            "ads.blocker.browser",
            "com.betafish.adblocksbrowser"
    };
    /**
     * Serves both as the VPN session name given to the Builder and as the tag for this class's
     * debug logs.
     */
    public static String LOG_TAG = "VpnImpl_BAckup";
    /**
     * With allowCoreThreadTimeOut set, a pool thread that has been idle this long (one unit of
     * KEEP_ALIVE_TIME_UNIT, so one second) ends, and the pool holds no threads between bursts of
     * look-ups.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /** Inside the tunnel (generateIP never gives .254); look-ups sent to it reach the packet loop. */
    private static final String DNS_SERVER = "10.111.222.254";
    /**
     * Created on the first onStartCommand, before the tunnel exists; getRedirectForDomain falls
     * back to it for every name that is not blocked. A call made before any start reaches it as
     * null, the exception is reported, and the method returns the empty string.
     */
    private PermissionManager mPermissionManager;
    /**
     * Runs the reply writes; startPacketLoop sets it to the pool it builds.
     */
    private ExecutorService execService = null;
    /**
     * Tunnel descriptor returned by establish; in and out both wrap its file descriptor. Closing
     * it is what ends a read that is blocked in the packet loop.
     */
    private ParcelFileDescriptor mInterface;
    /**
     * Loop condition of the reader thread, tested before each read. onDestroy clears it, but a
     * thread already blocked in read stops only once the descriptor is closed.
     */
    private boolean isRunning = false;
    Context context = null;
    /**
     * Unbounded queue behind the pool, so execute never turns a reply away for lack of room;
     * replies wait here while every pool thread is busy.
     */
    private BlockingQueue<Runnable> mDecodeWorkQueue = null;
    /**
     * The reader thread. Interrupting it in onDestroy does not wake a FileInputStream read that is
     * blocked, which is why closeInterface follows the interrupt.
     */
    private Thread mThread;

    /**
     * Closes the tunnel and resets the shared statics, so that a later onStartCommand sets
     * everything up again. Errors from close are swallowed, so the resets below always run.
     */
    public void closeInterface() {

        // Null when establish never produced a descriptor; the resets below still run in that
        // case.
        if (mInterface != null) {
            try {
                mInterface.close();
            } catch (Exception e) {
            }
            DebugLog.log(LOG_TAG, "*** CLOSED INTERFACE ***");
        }
        // Clearing isActive lets the next onStartCommand pass its guard and build a new tunnel.
        mInstance = null;
        mInterface = null;
        isActive = false;
    }

    /**
     * Builds 10.<octet2>.<octet3>.<n>, with n drawn at random from 1 to 253.
     */
    private static String generateIP(int octet2, int octet3) {
        Random rnd = new Random();
        // nextInt(253) gives 0 to 252, so adding 1 yields 1 to 253: never 0 or 255, and never
        // .254, the DNS_SERVER address in the same /24. For example, a draw of 36 with arguments
        // 111 and 222 gives 10.111.222.37.
        int octet4 = rnd.nextInt(253) + 1;
        return "10." + octet2 + "." + octet3 + "." + octet4;
    }

    // Sets BrowserBlockChecker.browserName to the store title of the given package, or "notfound".
    private void checkPackageName(String mTopPackage, Context context) {
        // The switch reports its result by writing the shared static
        // BrowserBlockChecker.browserName rather than by returning it. getRedirectForDomain clears
        // that field just before this call and reads it right after. A null mTopPackage makes the
        // string switch throw, so the catch below runs and the field keeps the empty string the
        // caller set.
        try {
            DebugLog.log("[VpnImpl] START redirectURL()");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Matching is exact and case-sensitive on the whole package name. Any package without
            // its own case falls to the default, including one that differs from a listed name
            // only by a suffix.
            switch (mTopPackage) {
                case "com.UCMobile.intl":
                    // Titles keep their HTML entities such as "&amp;" as literal text. Any code
                    // comparing against these titles must use the same escaped form.
                    BrowserBlockChecker.browserName = "UC Browser - Fast Download Private &amp; Secure";
                    return;
                case "org.mozilla.firefox":
                    BrowserBlockChecker.browserName = "Firefox Browser fast &amp; private";
                    return;
                case "com.ksmobile.cb":
                    BrowserBlockChecker.browserName = "CM Browser - Ad Blocker , Fast Download , Privacy";
                    return;
                case "com.android.browser":
                    BrowserBlockChecker.browserName = "Internet";
                    return;
                case "mobi.mgeek.TunnyBrowser":
                    BrowserBlockChecker.browserName = "Dolphin Browser - Fast, Private &amp; Adblock\u00f0\u0178\u0090\u00ac";
                    return;
                case "com.opera.mini.native":
                    BrowserBlockChecker.browserName = "Opera Mini - fast web browser";
                    return;
                case "com.uc.browser.en":
                    BrowserBlockChecker.browserName = "UC Browser Mini -Tiny Fast Private &amp; Secure";
                    return;
                case "quick.browser.secure":
                    // The bare title Browser is given to more than one package further down the
                    // switch. The block decision receives only the title and the domain, so those
                    // packages get the same treatment.
                    BrowserBlockChecker.browserName = "Browser";
                    return;
                case "com.cloudmosa.puffinFree":
                    BrowserBlockChecker.browserName = "Puffin Web Browser";
                    return;
                case "mark.via.gp":
                    BrowserBlockChecker.browserName = "Via Browser - Fast &amp; Light - Geek Best Choice";
                    return;
                case "com.transsion.phoenix":
                    BrowserBlockChecker.browserName = "Phoenix browser-Fast browsing &amp; Data saving";
                    return;
                case "com.cmcm.armorfly":
                    BrowserBlockChecker.browserName = "Armorfly Browser &amp; Downloader - Private , Safe";
                    return;
                case "com.opera.browser":
                    BrowserBlockChecker.browserName = "Opera browser - news &amp; search";
                    return;
                case "com.mx.browser":
                    BrowserBlockChecker.browserName = "Maxthon Browser - Fast &amp; Safe Cloud Web Browser";
                    return;
                case "com.proxybrowser.vpn.unblock.sites.browser":
                    BrowserBlockChecker.browserName = "Unblock Website VPN Browser";
                    return;
                case "com.apusapps.browser":
                    BrowserBlockChecker.browserName = "APUS Browser - Fast Download &amp; Private &amp; Secure";
                    return;
                case "com.chrome.beta":
                    BrowserBlockChecker.browserName = "Chrome Beta";
                    return;
                case "com.android.chrome":
                    BrowserBlockChecker.browserName = "Google Chrome: Fast &amp; Secure";
                    return;
                case "com.opera.mini.native.beta":
                    BrowserBlockChecker.browserName = "Opera Mini browser beta";
                    return;
                case "com.mmbox.browser":
                    BrowserBlockChecker.browserName = "Fastest Mini Browser";
                    return;
                case "com.vc.browser":
                    BrowserBlockChecker.browserName = "VC Browser - Download Faster";
                    return;
                case "com.ecosia.android":
                    BrowserBlockChecker.browserName = "Ecosia Browser - Fast &amp; Green";
                    return;
                // The same title is given to another package later in the switch, so the block
                // decision, which never sees the package name, cannot tell the two apart.
                case "iron.web.jalepano.browser":
                    BrowserBlockChecker.browserName = "Super Fast Browser";
                    return;
                case "net.rocket.browser":
                    BrowserBlockChecker.browserName = "Rocket Browser";
                    return;
                case "com.baidu.browser.inter":
                    BrowserBlockChecker.browserName = "DU Browser\u00e2\u20ac\u201dBrowse fast &amp; fun";
                    return;
                case "com.superapps.browser":
                    BrowserBlockChecker.browserName = "Ace Browser \u00e2\u20ac\u201c Fast";
                    return;
                case "com.yandex.browser":
                    BrowserBlockChecker.browserName = "Yandex Browser with Protect";
                    return;
                case "com.jiubang.browser":
                    BrowserBlockChecker.browserName = "Next Browser - Fast &amp; Private";
                    return;
                // This title appears again for a second package further down, with the same effect
                // on the block decision.
                case "browser4g.fast.internetwebexplorer":
                    BrowserBlockChecker.browserName = "Browser 4G";
                    return;
                case "net.ac.browser":
                    BrowserBlockChecker.browserName = "AC Browser - Indian Web Browser";
                    return;
                case "com.browser.tssomas":
                    BrowserBlockChecker.browserName = "Super Fast Browser";
                    return;
                case "com.opera.browser.beta":
                    BrowserBlockChecker.browserName = "Opera browser beta";
                    return;
                case "com.brave.browser":
                    BrowserBlockChecker.browserName = "Brave Browser: Fast AdBlocker";
                    return;
                case "org.mozilla.firefox_beta":
                    BrowserBlockChecker.browserName = "Firefox for Android Beta";
                    return;
                case "com.boatgo.browser":
                    BrowserBlockChecker.browserName = "Boat Browser Mini";
                    return;
                case "css.indian.browser":
                    BrowserBlockChecker.browserName = "Indian Fast Browser 2018";
                    return;
                case "com.sec.android.app.sbrowser":
                    BrowserBlockChecker.browserName = "Samsung Internet Browser";
                    return;
                case "net.yoloapps.browser":
                    BrowserBlockChecker.browserName = "Yolo Browser - Speed, Safe";
                    return;
                case "net.fast.web.browser":
                    BrowserBlockChecker.browserName = "Web Browser &amp; Web Explorer";
                    return;
                case "com.explore.web.browser":
                    BrowserBlockChecker.browserName = "Web Browser &amp; Explorer";
                    return;
                case "org.mozilla.focus":
                    BrowserBlockChecker.browserName = "Firefox Focus: The privacy browser";
                    return;
                case "com.mmbox.xbrowser.pro":
                    // The double space in this title is part of the stored text and is passed on
                    // unchanged.
                    BrowserBlockChecker.browserName = "X Browser  Super Fast &amp; mini";
                    return;
                case "acr.browser.raisebrowserfull":
                    BrowserBlockChecker.browserName = "RITS Browser- Fast &amp; Safe Browser";
                    return;
                case "com.sec.android.app.sbrowser.beta":
                    BrowserBlockChecker.browserName = "Samsung Internet Browser Beta";
                    return;
                case "com.hawk.android.browser":
                    BrowserBlockChecker.browserName = "Turbo Browser: Private &amp; Adblocker &amp; Fast Download";
                    return;
                case "com.mebrowser.webapp":
                    BrowserBlockChecker.browserName = "Me Browser - True Indian Browser";
                    return;
                case "com.baidu.browserhd.inter":
                    BrowserBlockChecker.browserName = "DU Browser for Tablet";
                    return;
                case "com.dolphin.browser.zero":
                    BrowserBlockChecker.browserName = "Dolphin Zero Incognito Browser - Private Browser";
                    return;
                case "com.webrowser":
                    BrowserBlockChecker.browserName = "We Browser - Super fast download &amp; surfing data";
                    return;
                case "com.hsv.powerbrowser":
                    BrowserBlockChecker.browserName = "Power Browser - Fast Internet Explorer";
                    return;
                case "com.boatbrowser.free":
                    BrowserBlockChecker.browserName = "Boat Browser for Android";
                    return;
                case "nu.tommie.inbrowser":
                    BrowserBlockChecker.browserName = "InBrowser - Incognito Browsing";
                    return;
                case "org.easyweb.browser":
                    BrowserBlockChecker.browserName = "Browser for Android";
                    return;
                case "com.mx.browser.tablet":
                    BrowserBlockChecker.browserName = "Maxthon Browser for Tablet";
                    return;
                case "com.uc.browser.en.android.go":
                    BrowserBlockChecker.browserName = "UC Browser Mini for Android Go";
                    return;
                case "org.torproject.android":
                    BrowserBlockChecker.browserName = "Orbot: Proxy with Tor";
                    return;
                case "com.halo.browser":
                    BrowserBlockChecker.browserName = "Halo Private Browser - Adblock";
                    return;
                case "it.nikodroid.offline":
                    BrowserBlockChecker.browserName = "Offline Browser";
                    return;
                case "info.guardianproject.orfox":
                    BrowserBlockChecker.browserName = "Orfox: Tor Browser for Android";
                    return;
                case "com.ghostery.android.ghostery":
                    BrowserBlockChecker.browserName = "Ghostery Privacy Browser";
                    return;
                case "com.baidu.browser.inter.mini":
                    BrowserBlockChecker.browserName = "DU Browser Mini(Small&amp;Fast)";
                    return;
                case "com.apn.mobile.browser.infosonics":
                    BrowserBlockChecker.browserName = "Infosonics Browser";
                    return;
                case "fast.explorer.web.browser":
                    BrowserBlockChecker.browserName = "Web Browser &amp; Fast Explorer";
                    return;
                case "org.adblockplus.browser":
                    BrowserBlockChecker.browserName = "Adblock Browser for Android";
                    return;
                case "com.wUDBrowserFastDownload_5269078":
                    BrowserBlockChecker.browserName = "UD Browser Fast Download";
                    return;
                case "arun.com.chromer":
                    BrowserBlockChecker.browserName = "Chromer - Browser";
                    return;
                case "webexplorer.amazing.speed":
                    BrowserBlockChecker.browserName = "Web Browser &amp; Explorer";
                    return;
                case "com.apn.mobile.browser.multilaser":
                    BrowserBlockChecker.browserName = "Multilaser Browser";
                    return;
                case "com.BrowserHUB":
                    BrowserBlockChecker.browserName = "Browser HUB";
                    return;
                case "com.ninesky.browser":
                    BrowserBlockChecker.browserName = "Ninesky Browser";
                    return;
                case "com.orbitum.browser":
                    BrowserBlockChecker.browserName = "Orbitum Browser";
                    return;
                case "secure.explorer.web.browser":
                    BrowserBlockChecker.browserName = "Web Browser - Secure Explorer";
                    return;
                case "com.boatbrowser.tablet":
                    BrowserBlockChecker.browserName = "Boat Browser for Tablet";
                    return;
                case "com.ilegendsoft.mercury":
                    BrowserBlockChecker.browserName = "Mercury Browser for Android";
                    return;
                case "internet.webbrowser.explorer":
                    // Web Browser is also the title for three later packages, so all four reach
                    // BrowserBlockChecker as the same string.
                    BrowserBlockChecker.browserName = "Web Browser";
                    return;
                case "com.browser.indian":
                    BrowserBlockChecker.browserName = "Indian Browser";
                    return;
                case "com.appsverse.photon":
                    BrowserBlockChecker.browserName = "Photon Flash Player &amp; Browser";
                    return;
                case "com.yandex.browser.alpha":
                    BrowserBlockChecker.browserName = "Yandex Browser (alpha)";
                    return;
                case "com.yandex.browser.beta":
                    BrowserBlockChecker.browserName = "Yandex Browser (beta)";
                    return;
                case "com.ape.apps.networkbrowser":
                    BrowserBlockChecker.browserName = "Network Browser";
                    return;
                case "com.gl9.cloudBrowser":
                    BrowserBlockChecker.browserName = "Surf Browser";
                    return;
                case "com.apus.web.browser.pro":
                    BrowserBlockChecker.browserName = "APUS Browser Pro-Video Booster";
                    return;
                case "com.getfilefrom.browserdownloader":
                    BrowserBlockChecker.browserName = "Browser Video Download";
                    return;
                case "com.exampledev.FreePrivateBrowser":
                    BrowserBlockChecker.browserName = "Free Private Browser";
                    return;
                case "com.wBingobrowserapp":
                    BrowserBlockChecker.browserName = "Bingo Browser app";
                    return;
                case "acr.browser.barebones":
                    BrowserBlockChecker.browserName = "Lightning Web Browser";
                    return;
                case "com.free.vpn.unblock.sites.usproxy":
                    BrowserBlockChecker.browserName = "Unblock Websites Proxy Browser";
                    return;
                case "com.airwatch.browser":
                    BrowserBlockChecker.browserName = "VMware Browser";
                    return;
                case "com.hsv.freeadblockerbrowser":
                    BrowserBlockChecker.browserName = "Free Adblocker Browser - Adblock &amp; Popup Blocker";
                    return;
                case "com.appfour.wearbrowser":
                    BrowserBlockChecker.browserName = "Web Browser for Android Wear";
                    return;
                case "com.xnxx.xvideos.clbrowser":
                    BrowserBlockChecker.browserName = "CL Browser";
                    return;
                case "explore.web.browser":
                    BrowserBlockChecker.browserName = "Web Browser for Android";
                    return;
                case "com.dewmobile.kuaiya.web":
                    BrowserBlockChecker.browserName = "Zapya WebShare - File Sharing in Web Browser";
                    return;
                case "com.wSpeedBrowser4G":
                    BrowserBlockChecker.browserName = "Speed Browser 4G";
                    return;
                case "com.wInternet_3985304":
                    BrowserBlockChecker.browserName = "Internet Browser";
                    return;
                case "hero.browser4g.internet":
                    BrowserBlockChecker.browserName = "4G Internet Browser - Fast and Private";
                    return;
                case "internet.browser5g.speed":
                    BrowserBlockChecker.browserName = "5G Browser";
                    return;
                case "nextapp.atlas":
                    BrowserBlockChecker.browserName = "Atlas Web Browser";
                    return;
                case "com.cloudmosa.puffin":
                    BrowserBlockChecker.browserName = "Puffin Browser Pro";
                    return;
                case "mobi.browser.flfoxpro":
                    BrowserBlockChecker.browserName = "FlashFox Pro - Flash Browser";
                    return;
                case "acr.browser.lightning":
                    BrowserBlockChecker.browserName = "Lightning Web Browser +";
                    return;
                case "com.dolphin.browser.express.web":
                    BrowserBlockChecker.browserName = "Dolphin Browser Express: News";
                    return;
                case "com.apusapps.browser.turbo":
                    BrowserBlockChecker.browserName = "APUS Browser Turbo";
                    return;
                case "mobi.browser.flashfox":
                    BrowserBlockChecker.browserName = "FlashFox - Flash Browser";
                    return;
                case "jp.ddo.pigsty.HabitBrowser":
                    BrowserBlockChecker.browserName = "Habit Browser";
                    return;
                case "netexplore.internetweb.browser4g":
                    BrowserBlockChecker.browserName = "Browser 4G";
                    return;
                case "fast.private.secure.browser":
                    BrowserBlockChecker.browserName = "Web Browser - Fast, Private &amp; News";
                    return;
                case "com.chimbori.hermitcrab":
                    BrowserBlockChecker.browserName = "Hermit \u00e2\u20ac\u00a2 Lite Apps Browser";
                    return;
                case "com.instantbits.cast.webvideo":
                    BrowserBlockChecker.browserName = "Web Video Cast | Browser to TV (Chromecast/DLNA/+)";
                    return;
                case "com.tools.dminibrowser":
                    BrowserBlockChecker.browserName = "Owl Browser : Website Lock, Private, Fast";
                    return;
                case "com.tencent.mtt.intl":
                    BrowserBlockChecker.browserName = "QQ news feed web browser";
                    return;
                case "com.exsoul":
                    BrowserBlockChecker.browserName = "Exsoul Web Browser";
                    return;
                case "com.sampledev.privatebrowser":
                    BrowserBlockChecker.browserName = "Private Browser";
                    return;
                case "internet.browser4g.web":
                    BrowserBlockChecker.browserName = "India Browser";
                    return;
                case "tools.browser.webbrowser":
                    BrowserBlockChecker.browserName = "Web Browser";
                    return;
                case "com.quark.browser":
                    BrowserBlockChecker.browserName = "Quark Browser - Ad Blocker, Private, Fast Download";
                    return;
                case "com.cliqz.browser":
                    BrowserBlockChecker.browserName = "Cliqz Browser + Search Engine";
                    return;
                case "com.kirinmini.browser":
                    BrowserBlockChecker.browserName = "Minifier Browser - Fast &amp; Small";
                    return;
                case "com.nitron.mintbrowser":
                    BrowserBlockChecker.browserName = "MINT Browser - Secure &amp; Fast";
                    return;
                case "mobicip.com.safeBrowserff":
                    BrowserBlockChecker.browserName = "Mobicip Safe Browser";
                    return;
                case "browser.explore.fast.secure":
                    BrowserBlockChecker.browserName = "Web Browser";
                    return;
                case "com.speedupbrowser4g5g":
                    BrowserBlockChecker.browserName = "Navi Browser";
                    return;
                case "com.ww4GFastSpeedBrowser":
                    BrowserBlockChecker.browserName = "4G Fast Speed Browser";
                    return;
                case "com.fevdev.nakedbrowserlts":
                    BrowserBlockChecker.browserName = "Naked Browser web browser LTS";
                    return;
                case "com.tenta.android":
                    BrowserBlockChecker.browserName = "Tenta Private VPN Browser Beta";
                    return;
                case "org.adblockplus.adblockplussbrowser":
                    BrowserBlockChecker.browserName = "Adblock Plus for Samsung Internet";
                    return;
                case "com.dolphin.browser.engine":
                    BrowserBlockChecker.browserName = "Dolphin Jetpack - Fast &amp; Flash";
                    return;
                case "jad.fast.internet.browser":
                    BrowserBlockChecker.browserName = "3G - 4G Fast Internet Browser";
                    return;
                case "com.infthink.browser.lite":
                    BrowserBlockChecker.browserName = "CrossKr VPN Browser";
                    return;
                case "com.coccoc.trinhduyet":
                    BrowserBlockChecker.browserName = "C\u00e1\u00bb\u2018c C\u00e1\u00bb\u2018c Browser";
                    return;
                case "internet.browsing.surf":
                    BrowserBlockChecker.browserName = "E-Browser";
                    return;
                case "sample.dev.com.speedup.browser7g":
                    BrowserBlockChecker.browserName = "7G Browser HD";
                    return;
                case "com.ninnix96.pyrope.browser":
                    BrowserBlockChecker.browserName = "Pyrope Browser";
                    return;
                case "com.app.downloadmanager":
                    BrowserBlockChecker.browserName = "Downloader &amp; Private Browser";
                    return;
                case "jp.hazuki.yuzubrowser":
                    BrowserBlockChecker.browserName = "Yuzu Browser: web browser";
                    return;
                case "nicola.web":
                    BrowserBlockChecker.browserName = "Browser";
                    return;
                case "com.orbitdigitals.orbit.browser.web":
                    BrowserBlockChecker.browserName = "Orbit Browser: Safe &amp; Fast, Adblock";
                    return;
                case "background.browser.simple":
                    BrowserBlockChecker.browserName = "CM Secure Browser (Authorized)";
                    return;
                case "com.su.per.speed.browser":
                    BrowserBlockChecker.browserName = "Web Browser";
                    return;
                case "com.kiddoware.kidsafebrowser":
                    BrowserBlockChecker.browserName = "Safe Browser Parental Control";
                    return;
                case "com.yandex.browser.lite":
                    BrowserBlockChecker.browserName = "Yandex.Browser Lite";
                    return;
                case "com.appshub.explore.web.browser.fourgspeedbrowser":
                    BrowserBlockChecker.browserName = "4g fast speed browser";
                    return;
                case "com.chrome.dev":
                    BrowserBlockChecker.browserName = "Chrome Dev";
                    return;
                case "com.robinapps.speedbrowser":
                    BrowserBlockChecker.browserName = "Fast Browser light";
                    return;
                case "com.fiberlink.maas360.android.securebrowser":
                    BrowserBlockChecker.browserName = "MaaS360 Browser";
                    return;
                case "org.iron.srware":
                    BrowserBlockChecker.browserName = "Iron Browser - by SRWare";
                    return;
                case "tcr.com.speedandroid.high5om":
                    BrowserBlockChecker.browserName = "5G Speed Fast Browser HD";
                    return;
                case "com.saschaha.browser":
                    BrowserBlockChecker.browserName = "Slimperience Browser";
                    return;
                case "jp.myumyu.piggybrowser":
                    BrowserBlockChecker.browserName = "Piggy browser";
                    return;
                case "com.jiubang.browser.extension.accelerateplugin":
                    BrowserBlockChecker.browserName = "Browse faster for Next Browser";
                    return;
                case "com.crowbar.beaverbrowser":
                    BrowserBlockChecker.browserName = "Frost+ Incognito Browser";
                    return;
                case "adblock.browser.lightning":
                    BrowserBlockChecker.browserName = "Adblocker Browser";
                    return;
                case "com.granitamalta.cloudbrowser":
                    BrowserBlockChecker.browserName = "Cloud Browser";
                    return;
                case "com.privacy.protection.safebrowser":
                    BrowserBlockChecker.browserName = "Privacy App Browser &amp; Download";
                    return;
                case "com.disconnect.samsungcontentblocker":
                    BrowserBlockChecker.browserName = "Disconnect for Samsung Internet Browser";
                    return;
                case "ru.gelin.android.browser.open":
                    BrowserBlockChecker.browserName = "Open in Browser";
                    return;
                case "com.jiubang.browser.extension.autorefresh":
                    BrowserBlockChecker.browserName = "Auto Refresh for Next Browser";
                    return;
                case "com.antiporn.pornoblock.safebrowser":
                    BrowserBlockChecker.browserName = "Porn &amp; Ads blocker browser";
                    return;
                case "jp.co.fenrir.android.sleipnir":
                    BrowserBlockChecker.browserName = "Sleipnir Mobile - Web Browser";
                    return;
                case "com.qmobi.browser":
                    BrowserBlockChecker.browserName = "Browser";
                    return;
                case "org.firstmm.browser":
                    BrowserBlockChecker.browserName = "1st Myanmar Browser";
                    return;
                case "com.flexible.smartess.fast.internet.browser":
                    BrowserBlockChecker.browserName = "4G Internet Browser - High Speed Browser 4G";
                    return;
                case "com.nationaledtech.spinbrowser":
                    BrowserBlockChecker.browserName = "SPIN Safe Browser";
                    return;
                case "com.marc.browse":
                    BrowserBlockChecker.browserName = "Peregrine Browser";
                    return;
                case "com.wSpeedBrowsermini":
                    BrowserBlockChecker.browserName = "Speed Browser Mini";
                    return;
                case "com.apptool.minibrowser":
                    BrowserBlockChecker.browserName = "Private Browser";
                    return;
                case "com.dv.adm":
                    BrowserBlockChecker.browserName = "Advanced Download Manager";
                    return;
                case "com.wFastBrowserMini":
                    BrowserBlockChecker.browserName = "Fast Browser Mini";
                    return;
                case "com.fastest.pb.fb.browser":
                    BrowserBlockChecker.browserName = "Cool Browser";
                    return;
                case "org.Browser9G.fastinternetweb":
                    BrowserBlockChecker.browserName = "9G Internet Browser";
                    return;
                case "net.scweeny.CS.browser.dev":
                    BrowserBlockChecker.browserName = "CS Browser";
                    return;
                case "com.appestry.split_browser":
                    BrowserBlockChecker.browserName = "Split Browser";
                    return;
                case "com.webroot.secureweb":
                    BrowserBlockChecker.browserName = "Webroot SecureWeb Browser";
                    return;
                case "in.browser.fastweb.indian":
                    BrowserBlockChecker.browserName = "Indian Browser - Fast, Secure, Lite";
                    return;
                case "jp.ddo.pigsty.Habit_Browser":
                    BrowserBlockChecker.browserName = "Habit Browser classic";
                    return;
                case "com.microsoft.intune.mam.managedbrowser":
                    BrowserBlockChecker.browserName = "Intune Managed Browser";
                    return;
                case "com.cs.zero.browser":
                    BrowserBlockChecker.browserName = "Zero Browser \u00e2\u2013\u0152FREE BROWSER";
                    return;
                case "tr.abak.simsekTarayici":
                    BrowserBlockChecker.browserName = "Aon Adblocker Mini Browser. Fast, 4G &amp; Light";
                    return;
                case "com.androidbull.incognito.browser":
                    BrowserBlockChecker.browserName = "New Incognito Browser - Browse Anonymously 2018";
                    return;
                case "com.outcoder.browser":
                    BrowserBlockChecker.browserName = "Surfy Browser - Best UI, AdBlock, Text-to-Speech";
                    return;
                case "com.lu.browsergp":
                    BrowserBlockChecker.browserName = "Web Browser &amp; Explorer";
                    return;
                case "com.nomone.vrbrowser":
                    BrowserBlockChecker.browserName = "NOMone VR Browser";
                    return;
                case "com.chaozhuo.browser.x86":
                    BrowserBlockChecker.browserName = "Stardust Browser for x86";
                    return;
                case "fast.secure.light.browser":
                    BrowserBlockChecker.browserName = "Indian Browser";
                    return;
                case "com.makein.indianbrowser":
                    // Here the apostrophe is escaped as the numeric entity &#39; rather than a
                    // named entity, and the title is kept in exactly that form.
                    BrowserBlockChecker.browserName = "Ind&#39;s 4G Browser - Fast Browser";
                    return;
                case "com.wuqinngen.bbmanga":
                    BrowserBlockChecker.browserName = "Manga Browser - Manga Reader";
                    return;
                case "ru.mail.pulse":
                    BrowserBlockChecker.browserName = "Browser Pulse \u00e2\u20ac\u201c Fast Search Engine";
                    return;
                case "com.procoit.kioskbrowser":
                    BrowserBlockChecker.browserName = "Kiosk Browser Lockdown";
                    return;
                case "com.sibimobilelab.amazebrowser":
                    BrowserBlockChecker.browserName = "Amaze Browser. Cast web videos";
                    return;
                case "com.crowbar.beaverlite":
                    BrowserBlockChecker.browserName = "Frost Incognito Browser";
                    return;
                case "speed.web.browser":
                    BrowserBlockChecker.browserName = "Speed Browser 4G";
                    return;
                case "com.jiubang.browser.extension.nexttranslate":
                    BrowserBlockChecker.browserName = "Translation for Next Browser";
                    return;
                case "acr.browser.butterfly":
                    BrowserBlockChecker.browserName = "ButterFly Browser";
                    return;
                case "com.PcBrowserM":
                    BrowserBlockChecker.browserName = "PC Browser Max";
                    return;
                case "com.dolphin.browser.android.jp":
                    BrowserBlockChecker.browserName = "\u00e3\u0192\u2030\u00e3\u0192\u00ab\u00e3\u0192\u2022\u00e3\u201a\u00a3\u00e3\u0192\u00b3\u00e3\u0192\u2013\u00e3\u0192\u00a9\u00e3\u201a\u00a6\u00e3\u201a\u00b6\u00ef\u00bc\u0161\u00e3\u0192\u2022\u00e3\u0192\u00a9\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00ef\u00bc\u2020\u00e3\u201a\u00a2\u00e3\u0192\u2030\u00e3\u0192\u2013\u00e3\u0192\u00ad\u00e3\u0192\u0192\u00e3\u201a\u00af\u00e5\u00af\u00be\u00e5\u00bf\u0153\u00e6\u0153\u20ac\u00e9\u20ac\u0178\u00e3\u0192\u2013\u00e3\u0192\u00a9\u00e3\u201a\u00a6\u00e3\u201a\u00b6";
                    return;
                case "akostaapps.clearbrowserhistory.free":
                    BrowserBlockChecker.browserName = "Clear Browser History";
                    return;
                case "de.twokit.video.tv.cast.browser.firetv":
                    BrowserBlockChecker.browserName = "Video &amp; TV Cast | Fire TV - Web Video Cast Browser";
                    return;
                case "offspringjava.browser":
                    BrowserBlockChecker.browserName = "5G Web Browser";
                    return;
                case "ru.mail.amigo":
                    BrowserBlockChecker.browserName = "Amigo web-browser";
                    return;
                case "com.qk.search.browser":
                    BrowserBlockChecker.browserName = "KKDiscovery-Fast&amp;Small Browser";
                    return;
                case "com.apn.mobile.browser.cherry":
                    BrowserBlockChecker.browserName = "Cherry Mobile Browser";
                    return;
                case "com.superapps.abull.browser":
                    BrowserBlockChecker.browserName = "ABull Browser - Powerfull &amp; Secure";
                    return;
                case "com.hiwapps.webbrowser":
                    BrowserBlockChecker.browserName = "Web Browser Powerful";
                    return;
                case "com.adsbrower":
                    BrowserBlockChecker.browserName = "Adskip Browser";
                    return;
                case "mobi.mgeek.TunnyBrowser.Theme.EnNightModeV10":
                    BrowserBlockChecker.browserName = "Night Mode For Dolphin Browser";
                    return;
                case "com.keepsolid.privatebrowser":
                    BrowserBlockChecker.browserName = "Private Browser-Proxy Browser";
                    return;
                case "com.free.vpn.unblock.sites.browser":
                    BrowserBlockChecker.browserName = "Blocked Websites VPN Browser";
                    return;
                case "com.wSpeedyBrowserTurbo4G":
                    BrowserBlockChecker.browserName = "4G Speedy Browser Turbo";
                    return;
                case "com.mokee.yubrowser":
                    BrowserBlockChecker.browserName = "YuBrowser - Fast, Filters Ads";
                    return;
                case "com.firemonkeybrowser":
                    BrowserBlockChecker.browserName = "FireMonkey Browser";
                    return;
                case "com.thunkable.android.infinitivesapp.dbp":
                    BrowserBlockChecker.browserName = "Dual Browser (Paid) Pro";
                    return;
                case "jp.co.rarity.tvweb":
                    BrowserBlockChecker.browserName = "TVWeb Browser for TV";
                    return;
                case "com.melloware.zeroconf":
                    BrowserBlockChecker.browserName = "ZeroConf Browser";
                    return;
                case "com.wSpeedBrowserpro":
                    BrowserBlockChecker.browserName = "Speed Browser 4.5G Plus";
                    return;
                case "pcr.browser.polarity":
                    BrowserBlockChecker.browserName = "Polarity Browser-Fast/No Ads";
                    return;
                case "com.freeappstudiobest.freeproxybrowser":
                    BrowserBlockChecker.browserName = "Free Proxy Browser For Android";
                    return;
                case "vn.wada.browser":
                    BrowserBlockChecker.browserName = "WADA Browser: fast browser";
                    return;
                case "com.bolero.skydrivebrowser":
                    BrowserBlockChecker.browserName = "Browser for OneDrive(SkyDrive)";
                    return;
                case "pt.webprods.android.file.manager":
                    BrowserBlockChecker.browserName = "WiFi File Browser";
                    return;
                case "com.wTurboBrowserMini":
                    BrowserBlockChecker.browserName = "Turbo Browser Mini";
                    return;
                case "com.access_company.android.nflifebrowser.lite":
                    BrowserBlockChecker.browserName = "NetFront Life Browser";
                    return;
                case "fyi.start.web.browser":
                    BrowserBlockChecker.browserName = "START Internet Browser";
                    return;
                case "in.fulldive.browserlauncher":
                    BrowserBlockChecker.browserName = "FD VR - Virtual 3D Web Browser";
                    return;
                case "com.decad3nce.hoverbrowser":
                    BrowserBlockChecker.browserName = "Hover Browser";
                    return;
                case "com.hecorat.azbrowser":
                    BrowserBlockChecker.browserName = "AZ Browser. Private &amp; Download";
                    return;
                case "com.ultronmedia.browser":
                    BrowserBlockChecker.browserName = "Ultron Browser - fast web explorer browser";
                    return;
                case "in.browser.india":
                    BrowserBlockChecker.browserName = "Browser IN India 4G Browser";
                    return;
                case "com.jerky.browser2":
                    BrowserBlockChecker.browserName = "Javelin Incognito Browser";
                    return;
                case "com.xyz.fullscreenbrowser":
                    BrowserBlockChecker.browserName = "Fullscreen Browser";
                    return;
                case "co.zew.deebrowser":
                    BrowserBlockChecker.browserName = "Dee Browser";
                    return;
                case "com.gombosdev.browsertoggle":
                    BrowserBlockChecker.browserName = "Browser Toggle";
                    return;
                case "com.internetweb.speedbrowser":
                    BrowserBlockChecker.browserName = "7G speed browser 2018";
                    return;
                case "com.castify":
                    BrowserBlockChecker.browserName = "Cast Web Videos: Browser to Chromecast/FireTV/DLNA";
                    return;
                case "com.jiubang.browser.extension.screencut":
                    BrowserBlockChecker.browserName = "Screenshot for Next Browser";
                    return;
                case "com.gazillion.browser":
                    BrowserBlockChecker.browserName = "Gazillion Best Android Browser";
                    return;
                case "com.stealthmobile.browser":
                    BrowserBlockChecker.browserName = "Stealth Browser - Fast Private";
                    return;
                case "com.dbapp.android.mediahouse":
                    BrowserBlockChecker.browserName = "MediaHouse UPnP / DLNA Browser";
                    return;
                case "tk.klurige.fullscreenbrowser":
                    BrowserBlockChecker.browserName = "Full Screen Browser";
                    return;
                case "com.oryon.browser":
                    BrowserBlockChecker.browserName = "Floating Browser";
                    return;
                case "com.reachmobi.fastpagebrowser":
                    BrowserBlockChecker.browserName = "FastPage Browser - Fast, Private Web Search";
                    return;
                case "adblock.browser.no.ads":
                    BrowserBlockChecker.browserName = "Adblocker Browser";
                    return;
                case "lex.com.webbrowser":
                    BrowserBlockChecker.browserName = "Web Browser for Android TV";
                    return;
                case "com.izzld.extbrowser.gplayone":
                    BrowserBlockChecker.browserName = "Mi Browser-news,video,download";
                    return;
                case "sui.mRelease":
                    BrowserBlockChecker.browserName = "xScope Browser Pro - Web File";
                    return;
                case "com.browser.donate":
                    BrowserBlockChecker.browserName = "Donate Browser";
                    return;
                case "com.seven.adclear.fsb":
                    BrowserBlockChecker.browserName = "AdClear Ad blocker for Samsung";
                    return;
                case "galaxy.browser.gb.free":
                    BrowserBlockChecker.browserName = "Galaxy Flash Browser";
                    return;
                case "com.appestry.split_browser_trial":
                    BrowserBlockChecker.browserName = "Split Browser Trial";
                    return;
                case "com.evda.connecttor":
                    BrowserBlockChecker.browserName = "Anonymous Private Sec Browser";
                    return;
                case "ads.blocker.browser":
                    BrowserBlockChecker.browserName = "Emo Ads Blocker Browser";
                    return;
                case "com.betafish.adblocksbrowser":
                    BrowserBlockChecker.browserName = "AdBlock for Samsung Internet";
                    return;
                // Any package without a case gives notfound, for instance a non-browser app in
                // front. getRedirectForDomain then still runs the block check on Lollipop and
                // later, but allows the name on earlier releases.
                default:
                    BrowserBlockChecker.browserName = "notfound";
            }
        } catch (Exception e) {
            // A null mTopPackage ends up here. The failure is only reported, and browserName is
            // not reset, so it keeps the caller's empty string.
            ErrorReporter.getInstance(context).report("[VpnImpl] inside redirectURL() Exception is :" + e.toString());
        }
    }

    public String getRedirectForDomain(String dName) {
        try {
            myURL = dName;
            // Names containing any of these fragments skip the browser check and resolve normally.
            // contains matches anywhere in the name, so every name with secureteen in any position
            // is excluded, not only names ending in it.
            if (!dName.contains("yt3.ggpht.") && !dName.contains("googletagmanager.") && !dName.contains("komodia") && !dName.contains("secureteen") &&
                    !dName.contains(".googleapis") && !dName.contains(".gstatic.") && !dName.contains(".googleadservices.") && !dName.contains("googleads.g.doubleclick.net")) {
                // Cleared first, so that a failed checkPackageName, which leaves the field
                // untouched, shows up as the empty string and skips the block check below.
                BrowserBlockChecker.browserName = "";


                // Uses the package TaskProtector last recorded as being in front, whichever app
                // actually sent this query.
                checkPackageName(TaskProtector.lastTopPackage,MyApplication.getAppContext());

                DebugLog.log("[VpnImpl] inside getRedirectForDomain() " + BrowserBlockChecker.browserName);
                // Empty only when checkPackageName failed. notfound is a non-empty value and
                // passes this test.
                if (!BrowserBlockChecker.browserName.equalsIgnoreCase("")) {
                    DebugLog.log("[VpnImpl] inside getRedirectForDomain() storeMessage done " + BrowserBlockChecker.browserName);

                    // From Lollipop on, the check runs even for notfound, so a decision is also
                    // made while an app that is not a known browser is in front. Before Lollipop
                    // such names are allowed outright by the branch below.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        myURLBlockStatus = new BrowserBlockChecker(false).checkBlock(dName, BrowserBlockChecker.browserName, false);
                    } else {
                        if (BrowserBlockChecker.browserName.equalsIgnoreCase("notfound")) {
                            DebugLog.log("[VpnImpl] inside getRedirectForDomain() browser at front notfound");
                            myURLBlockStatus = BrowserBlockChecker.allowedStatus;
                        } else {

                            myURLBlockStatus = new BrowserBlockChecker(false).checkBlock(dName, BrowserBlockChecker.browserName, false);
                        }
                    }


                    DebugLog.log("[VpnImpl] inside getRedirectForDomain() returned result  done " + myURLBlockStatus
                            + "url :" + myURL + " browser :" + BrowserBlockChecker.browserName);
                    DebugLog.log(LOG_TAG, "VpnImpl getRedirectForDomain url after trimming!" + myURLBlockStatus);
                    // Only an exact, case-insensitive match with blockedStatus blocks. Every other
                    // status string falls through to the PermissionManager below.
                    if (myURLBlockStatus.equalsIgnoreCase(BrowserBlockChecker.blockedStatus)) {
                        DebugLog.log(LOG_TAG, "VpnImpl getRedirectForDomain returning ! 12" + myURL);
                        // The loop passes this literal to answer, which parses it without a
                        // look-up and returns it as the A record, so the browser connects to the
                        // device itself.
                        return "127.0.0.1";
                    }
                }else {
                    DebugLog.log("[VpnImpl] inside needProxy()  VPNDataChangeHandler.EVENT_FROM_BROWSER is empty");
                }
                DebugLog.log(LOG_TAG, "VpnImpl getRedirectForDomain returning not ! 10.1.1.1" + myURL);
                // Reached for allowed names and for an empty title. An empty result here also
                // means ordinary resolution in the loop; a non-empty one is resolved, or parsed if
                // it is a literal address, in place of the name.
                return mPermissionManager.getRedirectForDomain(dName);

            } else {
                // Marked allowed without asking BrowserBlockChecker, so these names are never
                // blocked here, and browserName keeps the title from the last name that was
                // checked.
                myURLBlockStatus = BrowserBlockChecker.allowedStatus;
                return "";
            }
        } catch (Exception e) {
            // Catches failures from the block check, and the null PermissionManager before any
            // start. The caller then gets the empty string, which the loop resolves as the name
            // itself.
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[VpnImpl] inside getRedirectForDomain() Exception is :" + e.toString());
        }
        // Only the exception path reaches this point, since every branch inside the try returns.
        myURL = "";

        return "";


    }

    /**
     * Stops the reader thread and tears down the tunnel. isRunning is cleared first so the loop
     * does not start another read. The interrupt cannot wake a read that is already blocked; the
     * close inside closeInterface ends it with an exception.
     */
    public void onDestroy() {
        DebugLog.log(LOG_TAG, "onDestroy()");
        isRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }

        // Closing the descriptor makes the reader's pending read throw, which the loop's outer
        // catch logs before the thread ends.
        closeInterface();

        mInstance = null;

        // Reports Stopped through the static MainActivity.updateStatus, the same call that shows
        // Starting and Running.
        MainActivity.updateStatus("Stopped");
        isActive = false;
    }

    /**
     * The first start marks the instance active, makes the PermissionManager and loads its
     * redirects; a start while already active only returns START_STICKY_COMPATIBILITY.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start while active returns here, without building a second tunnel, a second
        // PermissionManager or a second reader thread.
        if (isActive == true) {
            return Service.START_STICKY_COMPATIBILITY;
        }

        // Set before setup and not cleared if establish fails. Later starts therefore return at
        // the guard until onDestroy or closeInterface clears it.
        isActive = true;

        // Created before the tunnel, so the fallback call in getRedirectForDomain has a manager by
        // the time the first query can arrive.
        mPermissionManager = new PermissionManager();
        mPermissionManager.beginLoadRules();

        // Published once the manager exists and before the tunnel is up.
        mInstance = this;

        MainActivity.updateStatus("Starting");
        if (intent != null) intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Only look-ups enter the tunnel: its one route is the DNS server inside it. The app
            // itself stays outside, so its own look-ups resolve normally.
            InetAddress dns = InetAddress.getByName(DNS_SERVER);
            mInterface = new Builder().setSession(LOG_TAG).addAddress(InetAddress.getByName(generateIP(111, 222)), 24)
                    .addDnsServer(dns).addRoute(dns, 32).addDisallowedApplication(getPackageName()).establish();
        } catch (Exception e) {
            // Any failure here leaves mInterface null, so the streams and the packet loop below
            // are skipped.
            ErrorReporter.getInstance(this).report("[VpnImpl] inside onStartCommand() Exception is :" + e.toString());
        }
        // Without a descriptor (no VPN host) the service stays at "Starting".
        if (mInterface != null) {
            in = new FileInputStream(mInterface.getFileDescriptor());
            // Both streams wrap the one descriptor: in receives what the device sends into the
            // tunnel, and out puts the replies back.
            out = new FileOutputStream(mInterface.getFileDescriptor());
            startPacketLoop();
        }

        // START_STICKY is returned even when no tunnel was built; only a repeat start returns
        // START_STICKY_COMPATIBILITY, at the top.
        return Service.START_STICKY;
    }

    public void doSocketProtect(int fd) {
    }

    /** Reads the packets from in on mThread and queues each look-up's answer on execService. */
    public void startPacketLoop() {
        // Builds a fresh queue and pool on each call. The only caller is onStartCommand, after the
        // streams exist.
        mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
        int cores = Runtime.getRuntime().availableProcessors();
        // Core and maximum size both equal the processor count, for example 8 threads on an 8-core
        // device. With an unbounded queue the pool would not grow past the core size anyway.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(cores, cores, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);
        // Lets even core threads end after the one-second keep-alive, so an idle tunnel holds no
        // pool threads.
        pool.allowCoreThreadTimeOut(true);
        execService = pool;
        isRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every read. Each read is treated as one whole packet,
                // and parsing is bounded by the returned length.
                byte[] packet = new byte[32767];
                int length;
                // Counts the replies handed to the pool, starting at 1; skipped or dropped packets
                // do not advance it.
                int taskNumber = 0;
                try {
                    // isRunning is tested before each read, and a read returning -1 for end of
                    // stream also ends the loop.
                    while (isRunning && (length = in.read(packet)) >= 0) {
                        try {
                            // Packets that are not DNS queries give null and are skipped without a
                            // reply.
                            String name = queryName(packet, length);
                            if (name == null) {
                                continue;
                            }
                            // The decision and the look-up inside answer both run on this thread,
                            // so a slow block check or a slow upstream resolution holds up every
                            // later query; only the write goes to the pool.
                            String address = getRedirectForDomain(name);
                            byte[] reply = answer(packet, address.isEmpty() ? name : address);
                            // BrowserBlockChecker.browserName is read right after
                            // getRedirectForDomain on this same thread. For a checked name it
                            // holds that query's title; for an excluded name it still holds the
                            // title from the last name that was checked.
                            execService.execute(new SecureTeenVPNQueRunable(VpnImpl.this, ByteBuffer.wrap(reply), reply.length,
                                    out, false, ++taskNumber, name, "", BrowserBlockChecker.browserName));
                        } catch (Exception e) {
                            // A failure on one packet, such as a name whose labels run past the
                            // buffer, drops only that packet, and the loop goes on reading.
                            DebugLog.log(LOG_TAG, "packet dropped " + e);
                        }
                    }
                } catch (Exception e) {
                    // The tunnel was closed (onDestroy).
                    DebugLog.log(LOG_TAG, "packet loop ended " + e);
                }
            }
        });
        // The thread is started only after execService is set and isRunning is true, because its
        // first loop test reads isRunning and its first reply uses the pool.
        mThread.start();
        // Running is reported as soon as the thread starts, before any packet has been read.
        MainActivity.updateStatus("Running");
    }

    /** The name asked by an IPv4/UDP query to port 53, else null. */
    private static String queryName(byte[] p, int length) {
        // The low four bits of the first byte give the IPv4 header length in 32-bit words. For
        // 0x45 that is 5 words, so ihl is 20 and the UDP header starts at byte 20.
        int ihl = (p[0] & 0x0f) * 4;
        // Rejects a packet that is shorter than the IP header plus 8 bytes of UDP header and 12 of
        // DNS header. It also rejects anything that is not IPv4 (version nibble 4), not UDP
        // (protocol 17 at byte 9) or not sent to port 53 (UDP destination port at ihl + 2).
        // Finally it rejects a packet whose DNS flags byte at ihl + 10 has its top bit, the
        // response bit, set.
        if (length < ihl + 20 || (p[0] & 0xf0) != 0x40 || p[9] != 17 || port(p, ihl + 2) != 53 || (p[ihl + 10] & 0x80) != 0) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (int i = ihl + 20; i < length && p[i] != 0; i += (p[i] & 0xff) + 1) {
            name.append(name.length() > 0 ? "." : "").append(new String(p, i + 1, p[i] & 0xff, StandardCharsets.US_ASCII));
        }
        // A query whose name starts with the zero byte gives an empty builder, so the result is
        // the empty string rather than null.
        return name.toString();
    }

    /**
     * Reads a big-endian 16-bit value starting at at; the bytes 0x00 0x35 give 53. answer also
     * uses it to read the DNS question type.
     */
    private static int port(byte[] p, int at) {
        return (p[at] & 0xff) << 8 | p[at + 1] & 0xff;
    }

    /**
     * The reply to the query in p: an A record with host's address (a literal address or a name
     * resolved as usual), no record for other types, "no such name" when host does not resolve.
     */
    private static byte[] answer(byte[] p, String host) {
        // Recomputed from the query, because the reply always uses a 20-byte IP header while the
        // query's may be longer. Offsets into p below use ihl, and offsets into the reply use 20.
        int ihl = (p[0] & 0x0f) * 4;
        int question = ihl + 20;
        // Skips the question name label by label. It relies on queryName having accepted the
        // packet, so the name ends with a zero byte inside the buffer.
        while (p[question] != 0) {
            question += (p[question] & 0xff) + 1;
        }
        question += 5;
        // Stays null when the host has no IPv4 address or cannot be resolved; in that case the
        // reply carries rcode 3.
        byte[] address = null;
        try {
            for (InetAddress each : InetAddress.getAllByName(host)) {
                if (each instanceof Inet4Address) {
                    address = each.getAddress();
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.log(LOG_TAG, "no address for " + host);
        }
        // A record is added only for an IPv4 address and a question of type A (1). A type 28
        // (AAAA) query for a name that resolves gets a success reply with no record, while a name
        // with no IPv4 address gets no-such-name whatever the type.
        boolean record = address != null && port(p, question - 4) == 1;
        ByteBuffer reply = ByteBuffer.allocate(question - ihl + 20 + (record ? 16 : 0));
        // IPv4 header: the query's addresses swapped, checksum filled in below.
        reply.put((byte) 0x45).put((byte) 0).putShort((short) reply.capacity()).putInt(0).put((byte) 64).put((byte) 17).putShort((short) 0)
                .put(p, 16, 4).put(p, 12, 4);
        // UDP header: the query's ports swapped.
        reply.put(p, ihl + 2, 2).put(p, ihl, 2).putShort((short) (reply.capacity() - 20)).putShort((short) 0);
        // DNS: the query's id and question, answered (recursion available), with the record.
        reply.put(p, ihl + 8, 2).put((byte) (0x80 | p[ihl + 10] & 0x01)).put((byte) (address == null ? 0x83 : 0x80))
                .putShort((short) 1).putShort((short) (record ? 1 : 0)).putInt(0).put(p, ihl + 20, question - ihl - 20);
        // The flags above copy only the query's recursion-desired bit (0x01) next to the response
        // bit. The second flags byte is 0x80, or 0x83 to add rcode 3 (no such name), and the zero
        // int after the answer count sets the authority and additional counts to zero.
        if (record) {
            // The record names the question through the compression pointer 0xc00c, which points
            // to offset 12 of the DNS message, where the question name starts. Then come type A,
            // class IN, a TTL of 60 seconds and a 4-byte address: 2 + 2 + 2 + 4 + 2 + 4 = 16
            // bytes, matching the size allowed above.
            reply.putShort((short) 0xc00c).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4).put(address);
        }
        // array returns the buffer's backing array, so the absolute putShort calls below write the
        // checksums straight into r, the packet that is returned. Both checksum fields were
        // written as zero above, as the sums need.
        byte[] r = reply.array();
        // IPv4 checksum over the header; UDP checksum over the pseudo-header and the datagram.
        reply.putShort(10, checksum(sum(r, 0, 20, 0)));
        // The UDP checksum at byte 26 (20 + 6) adds the pseudo-header, meaning the addresses at
        // bytes 12 to 19 plus protocol 17 plus the UDP length, to the words of the whole datagram.
        // The IP checksum at byte 10 lies outside both ranges, so writing it first does not change
        // this sum. In the 77-byte example the datagram is 57 bytes, an odd count, so sum pads its
        // last byte.
        reply.putShort(26, checksum(sum(r, 20, r.length - 20, sum(r, 12, 8, 17 + r.length - 20))));
        return r;
    }

    /** Adds the 16-bit words of r[from, from + count) to sum. */
    private static int sum(byte[] r, int from, int count, int sum) {
        // Bytes pair up big-endian, and an odd final byte becomes the high byte with a zero low
        // byte, as the Internet checksum requires. For the bytes 0x45 0x00 0x4d, the sum grows by
        // 0x4500 and then by 0x4d00.
        for (int i = 0; i < count; i += 2) {
            sum += (r[from + i] & 0xff) << 8 | (i + 1 < count ? r[from + i + 1] & 0xff : 0);
        }
        return sum;
    }

    /**
     * Folds the carries above 16 bits back into the low 16 bits and returns the one's complement.
     */
    private static short checksum(int sum) {
        // Repeats because one fold can carry again: 0x2ffff folds to 0x10001 and then to 0x0002,
        // while 0x23456 folds once to 0x3458.
        while (sum >> 16 != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        // Only the low 16 bits survive the cast, so a folded sum of 0x3458 gives 0xcba7.
        return (short) ~sum;
    }
}
