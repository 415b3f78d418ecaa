/*
 * Unpacks Android library archives, copies their jar classes into the compile output directories
 * and rewrites their resources and manifests so that the old aapt v1 tool accepts them, then runs
 * aapt and generates R.java sources from its symbol output. main fixes the order of the stages,
 * and later stages depend on state that earlier ones leave in static fields. definedClasses and
 * jetified must be filled before classes are copied. fwPublic, macros and styleNames must be
 * loaded before any res XML is sanitized. removedStyleableAttrs is filled during sanitizing and
 * read by patchStyleables after aapt has run, and notes gathers every drop, placeholder and rename
 * for notes.txt.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step for an Android app built by Maven without the Android Gradle Plugin.
 * Run with the JDK's single-file launcher: java AndroidPrep.java key=value ...
 *
 *  1. unpacks every AAR (copied by maven-dependency-plugin) and extracts classes.jar + libs/*.jar
 *     into the given classes dir (so javac and surefire see them);
 *  2. copies each AAR's res/ into a work dir, rewriting what Debian's aapt (v1, API 29 framework)
 *     cannot read: aapt2-only tags (<id>, <macro>, inline <aapt:attr>), duplicate styleable attrs,
 *     and references to android: attributes/resources newer than the API 29 framework-res.apk;
 *  3. runs aapt package over app res + all library res, producing the resource apk (.ap_) and R.txt;
 *  4. writes R.java for the app package (final ids) and for every library package that has an R.txt
 *     (non-final ids, only that library's symbols), putting back styleable entries for the newer
 *     android: attributes (their ids taken from android-all's android.R$attr).
 */
public class AndroidPrep {
    /**
     * Command-line arguments as key=value pairs, split at the first '=', so a value may itself
     * contain '='. Keys read without a default (work, aarMain, gen, package, res, apk, ...) must
     * be present, or Paths.get receives null.
     */
    static Map<String, String> A = new HashMap<>();
    /**
     * Public framework resource names as "type/name", filled by loadFramework from aapt's dump.
     * Every fwAttr and badAndroidRef check reads this set, so it must be loaded before sanitizing
     * starts.
     */
    static Set<String> fwPublic = new HashSet<>();      // "attr/name", "color/name", ...
    /**
     * Filled from the <macro> elements of the app's and every library's values dirs before any
     * library res is sanitized, so a library can use a macro that another library defines.
     */
    static Map<String, String> macros = new HashMap<>(); // name -> value
    /**
     * Names of all <style> elements in the app and library values files. sanitizeValues uses it to
     * tell whether the implicit parent of a dotted style name exists anywhere.
     */
    static Set<String> styleNames = new HashSet<>();
    /**
     * Human-readable log of every rewrite, drop and placeholder. main writes it to notes.txt at
     * the very end.
     */
    static List<String> notes = new ArrayList<>();
    // styleable -> android attr names removed from it (attr not in the API 29 framework)
    static Map<String, Set<String>> removedStyleableAttrs = new TreeMap<>();

    /**
     * The stages below depend on each other's static state, so their order must not change. For
     * example, extractJars reads jetified, which needs definedClasses from every AAR, and
     * patchStyleables needs removedStyleableAttrs from sanitizing.
     */
    public static void main(String[] args) throws Exception {
        // An argument without '=' gives indexOf -1, and substring(0, -1) then throws, so every
        // argument must be of the form key=value.
        for (String a : args) { int i = a.indexOf('='); A.put(a.substring(0, i), a.substring(i + 1)); }
        Path work = Paths.get(A.get("work"));
        Path aarMain = Paths.get(A.get("aarMain")), aarTest = Paths.get(A.get("aarTest"));
        Path classes = Paths.get(A.get("classes")), testClasses = Paths.get(A.get("testClasses"));
        Path gen = Paths.get(A.get("gen"));
        String aapt = A.getOrDefault("aapt", "aapt");
        // aapt is linked against this apk with -I, and loadFramework reads its public names, so it
        // fixes which android: attributes and resources count as available.
        Path fw = Paths.get(A.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk"));
        if (!Files.exists(fw)) throw new IllegalStateException(fw + " missing: apt-get install -y aapt android-framework-res");

        // Work and gen are wiped so that no file from an earlier run survives. Resource dirs from
        // libraries that were removed would otherwise still be passed to aapt, and stale R.java
        // files would still be compiled.
        deleteTree(work); Files.createDirectories(work);
        deleteTree(gen); Files.createDirectories(gen);
        Files.createDirectories(classes); Files.createDirectories(testClasses);
        // the app's R ids are final and get inlined: drop the app's compiled classes so that javac's stale-source
        // check (useIncrementalCompilation=false) recompiles them against the new R
        String appDir = A.get("package").replace('.', '/');
        // Only the compiled app package (and any extra packages) is removed; library classes are
        // overwritten by extractJars below.
        deleteTree(classes.resolve(appDir)); deleteTree(testClasses.resolve(appDir));
        // extraPackages is colon-separated and empty entries are skipped. These packages get final
        // R classes too, so their compiled classes are dropped for the same reason as the app's.
        for (String extra : A.getOrDefault("extraPackages", "").split(":"))
            if (!extra.isEmpty()) { deleteTree(classes.resolve(extra.replace('.', '/'))); deleteTree(testClasses.resolve(extra.replace('.', '/'))); }

        // 1. unpack
        List<Path> libs = new ArrayList<>();
        // Test-scope AARs are unpacked and their classes extracted into testClasses. They take
        // part in definedClasses but are never jetified, and their res and manifests are not
        // passed to aapt.
        List<Path> testLibs = new ArrayList<>();
        // Each AAR is unzipped into a directory named after the file without its extension, e.g.
        // foo-1.0.aar into work/aar/foo-1.0.
        for (Path aar : list(aarMain, ".aar")) { Path d = work.resolve("aar").resolve(stripExt(aar)); unzip(aar, d); libs.add(d); }
        if (Files.isDirectory(aarTest)) for (Path aar : list(aarTest, ".aar")) { Path d = work.resolve("aar-test").resolve(stripExt(aar)); unzip(aar, d); testLibs.add(d); }
        // 1b. jetify: a pre-AndroidX AAR (its classes name android/support/... classes that no AAR defines) gets its
        //     class names rewritten to the AndroidX ones, in classes.jar, res/ XML and AndroidManifest.xml
        for (Path l : libs) collectDefinedClasses(l);
        // definedClasses must hold the classes of every main and test AAR before needsJetify runs.
        // Otherwise a support class supplied by another AAR would be taken as missing and its
        // users rewritten.
        for (Path l : testLibs) collectDefinedClasses(l);
        // Jetify is on unless jetify=false is passed exactly; an absent key or any other value
        // keeps it on.
        boolean jetifyOn = !"false".equals(A.get("jetify"));
        // Only the manifest is jetified here. Classes are rewritten during extractJars and res XML
        // during sanitizeResDir, and both check the jetified set filled by this loop.
        for (Path l : libs) if (jetifyOn && needsJetify(l)) { jetified.add(l); jetifyTextFile(l.resolve("AndroidManifest.xml")); notes.add("jetify: " + l.getFileName()); }
        // Jars of later AARs overwrite same-named class files from earlier ones, because the copy
        // uses REPLACE_EXISTING and list returns paths in sorted order.
        for (Path l : libs) extractJars(l, classes);
        for (Path l : testLibs) extractJars(l, testClasses);
        // jetifyMissing is filled while jetifyName runs, so this loop has to come after
        // extractJars and before any res is jetified; targets found later only reach the console
        // line and notes.txt through jetifyCount.
        for (String m : jetifyMissing) notes.add("jetify: target class not defined by any AAR (a plain jar must provide it): " + m);
        if (!jetified.isEmpty()) System.out.println("[android-prep] jetified " + jetified.stream().map(x -> x.getFileName().toString()).collect(Collectors.joining(", "))
                + (jetifyMissing.isEmpty() ? "" : "; targets not in any AAR (must come from a plain jar): " + jetifyMissing));

        // 2. framework public names, macros, sanitized res copies
        loadFramework(aapt, fw);
        // Macros of the app's own res are collected too, so library files may refer to them,
        // although the app res is passed to aapt without sanitizing.
        collectMacros(Paths.get(A.get("res")));
        for (Path l : libs) collectMacros(l.resolve("res"));
        List<Path> libRes = new ArrayList<>();
        // order: libraries that depend on others first (material before appcompat before core) --
        // approximated by "most R.txt symbols first"; aapt gives the first -S directory precedence.
        libs.sort(Comparator.comparingLong((Path p) -> -lines(p.resolve("R.txt"))).thenComparing(Path::toString));
        for (Path l : libs) {
            // AARs without a res directory add no -S entry but still take part in manifest merging
            // and R generation.
            if (!Files.isDirectory(l.resolve("res"))) continue;
            Path out = work.resolve("res").resolve(l.getFileName().toString());
            Files.createDirectories(out);
            // The jetify flag makes sanitizeResDir rewrite support class names in every XML file
            // before parsing.
            sanitizeResDir(l.resolve("res"), out, jetified.contains(l));
            libRes.add(out);
        }

        // 2b. merged manifest: app manifest + <application> children and <uses-permission> of every library manifest
        Path merged = Paths.get(A.getOrDefault("mergedManifest", work.resolve("AndroidManifest.xml").toString()));
        // The merged manifest, not the app manifest, is what aapt packages with -M.
        mergeManifests(Paths.get(A.get("manifest")), libs, merged, A.get("package"));

        // 3. aapt package
        Path tmpR = work.resolve("aapt-r"); Files.createDirectories(tmpR);
        // --output-text-symbols makes aapt write R.txt into tmpR, which SymbolTable.parse reads in
        // step 4. The R.java that -J writes to the same dir is not used.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", merged.toString(), "-I", fw.toString(), "-F", A.get("apk"), "-J", tmpR.toString(),
                "--output-text-symbols", tmpR.toString()));
        // Assets are added only when the key is given and names an existing directory; otherwise
        // the apk has no assets.
        if (A.containsKey("assets") && Files.isDirectory(Paths.get(A.get("assets")))) { cmd.add("-A"); cmd.add(A.get("assets")); }
        // The app res comes first so it takes precedence over every library. --auto-add-overlay
        // lets the later library dirs add resources the app lacks.
        cmd.add("-S"); cmd.add(A.get("res"));
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        // The exact command line is saved in the work dir so the aapt run can be repeated by hand.
        Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor; with stderr merged into stdout, a full pipe would
        // otherwise block aapt and waitFor would never return.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) { System.err.println(out); throw new IllegalStateException("aapt failed rc=" + rc); }

        // 4. R classes
        SymbolTable table = SymbolTable.parse(tmpR.resolve("R.txt"));
        // This must run before any writeR call: library R classes copy their values from table, so
        // they pick up the patched arrays and indices.
        patchStyleables(table);
        String appPkg = A.get("package");
        // The app R gets every symbol aapt produced, with final fields whose values javac inlines
        // into the app's classes.
        writeR(gen, appPkg, table, null, true);
        // done lists the packages that already have an R.java, so a library whose manifest package
        // equals the app's, an extra package or another library's package is skipped.
        Set<String> done = new HashSet<>(Set.of(appPkg));
        for (String extra : A.getOrDefault("extraPackages", "").split(":"))
            if (!extra.isEmpty() && done.add(extra)) writeR(gen, extra, table, null, true);
        for (Path l : libs) {
            Path rtxt = l.resolve("R.txt");
            // A library with a missing or empty R.txt has no symbols of its own and gets no R
            // class.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            String pkg = manifestPackage(l.resolve("AndroidManifest.xml"));
            if (pkg == null || !done.add(pkg)) continue;
            // Library R classes are non-final and list only the library's own R.txt symbols, but
            // the values come from the merged table, since aapt gave new ids to every resource.
            writeR(gen, pkg, table, SymbolTable.parse(rtxt), false);
        }
        // jetifyCount is complete only after sanitizing, so its per-mapping counts are added to
        // notes here rather than in step 1.
        for (Map.Entry<String, Integer> e : jetifyCount.entrySet()) notes.add("jetify: " + e.getKey() + " (" + e.getValue() + "x)");
        Files.write(work.resolve("notes.txt"), notes);
        System.out.println("[android-prep] " + libs.size() + " AARs, " + libRes.size() + " res dirs, R for " + done.size()
                + " packages, " + notes.size() + " notes in " + work.resolve("notes.txt"));
    }

    // ---------------------------------------------------------------- unpack
    static void unzip(Path zip, Path dest) throws IOException {
        // Entries are streamed in archive order; REPLACE_EXISTING lets a later duplicate entry
        // overwrite an earlier one.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path t = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, e.g. "../x", is skipped, so nothing
                // is written outside the unpack directory.
                if (!t.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                // Parent dirs are created even when the archive has no directory entries for them.
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> jarsOf(Path aarDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) jars.addAll(list(aarDir.resolve("libs"), ".jar"));
        return jars;
    }

    /**
     * META-INF entries and module-info.class are skipped so that library manifests, signatures and
     * module descriptors never land in the shared classes dir.
     */
    static void extractJars(Path aarDir, Path classes) throws IOException {
        boolean jetify = jetified.contains(aarDir);
        for (Path j : jarsOf(aarDir)) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(j))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/")) continue;
                    Path t = classes.resolve(n).normalize();
                    // Same containment check as unzip: an entry resolving outside the target dir
                    // is skipped.
                    if (!t.startsWith(classes)) continue;
                    Files.createDirectories(t.getParent());
                    // Only .class entries of jetified AARs are rewritten; resources inside the
                    // jars are copied byte for byte.
                    if (jetify && n.endsWith(".class")) Files.write(t, jetifyClass(in.readAllBytes(), n));
                    else Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ---------------------------------------------------------------- jetify (pre-AndroidX AARs)
    static Set<String> definedClasses = new HashSet<>();      // internal names of every class in every AAR jar
    /**
     * AAR unpack dirs chosen by needsJetify. extractJars and sanitizeResDir look them up by the
     * same Path objects main keeps in libs.
     */
    static Set<Path> jetified = new HashSet<>();
    /**
     * Targets that no AAR defines, plus support names with no mapping (marked "(no mapping)"). A
     * TreeSet keeps the report sorted and free of duplicates.
     */
    static Set<String> jetifyMissing = new TreeSet<>();
    /**
     * Counts each "from -> to" rewrite made by jetifyText, kept in sorted order for notes.txt.
     */
    static Map<String, Integer> jetifyCount = new TreeMap<>();
    // exact classes first (packages split across several AndroidX artifacts), then package prefixes (first match wins)
    static final String[][] JETIFY_CLASSES = {
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/util/ArrayMap", "androidx/collection/ArrayMap"},
        {"android/support/v4/util/ArraySet", "androidx/collection/ArraySet"},
        {"android/support/v4/util/LruCache", "androidx/collection/LruCache"},
        {"android/support/v4/util/SparseArrayCompat", "androidx/collection/SparseArrayCompat"},
        {"android/support/v4/util/LongSparseArray", "androidx/collection/LongSparseArray"},
        {"android/support/v4/util/CircularArray", "androidx/collection/CircularArray"},
        {"android/support/v4/util/CircularIntArray", "androidx/collection/CircularIntArray"},
        {"android/support/v4/content/LocalBroadcastManager", "androidx/localbroadcastmanager/content/LocalBroadcastManager"},
        {"android/support/v4/content/Loader", "androidx/loader/content/Loader"},
        {"android/support/v4/content/AsyncTaskLoader", "androidx/loader/content/AsyncTaskLoader"},
        {"android/support/v4/content/CursorLoader", "androidx/loader/content/CursorLoader"},
        {"android/support/v4/content/WakefulBroadcastReceiver", "androidx/legacy/content/WakefulBroadcastReceiver"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/view/PagerTabStrip", "androidx/viewpager/widget/PagerTabStrip"},
        {"android/support/v4/view/PagerTitleStrip", "androidx/viewpager/widget/PagerTitleStrip"},
        {"android/support/v4/view/animation/FastOutSlowInInterpolator", "androidx/interpolator/view/animation/FastOutSlowInInterpolator"},
        {"android/support/v4/view/animation/FastOutLinearInInterpolator", "androidx/interpolator/view/animation/FastOutLinearInInterpolator"},
        {"android/support/v4/view/animation/LinearOutSlowInInterpolator", "androidx/interpolator/view/animation/LinearOutSlowInInterpolator"},
        {"android/support/v4/widget/DrawerLayout", "androidx/drawerlayout/widget/DrawerLayout"},
        {"android/support/v4/widget/SwipeRefreshLayout", "androidx/swiperefreshlayout/widget/SwipeRefreshLayout"},
        {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
        {"android/support/v4/widget/ExploreByTouchHelper", "androidx/customview/widget/ExploreByTouchHelper"},
        {"android/support/v4/widget/CursorAdapter", "androidx/cursoradapter/widget/CursorAdapter"},
        {"android/support/v4/widget/SimpleCursorAdapter", "androidx/cursoradapter/widget/SimpleCursorAdapter"},
        {"android/support/v4/widget/ResourceCursorAdapter", "androidx/cursoradapter/widget/ResourceCursorAdapter"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
        {"android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction"},
        {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
        {"android/support/v4/app/ListFragment", "androidx/fragment/app/ListFragment"},
        {"android/support/v4/app/FragmentPagerAdapter", "androidx/fragment/app/FragmentPagerAdapter"},
        {"android/support/v4/app/FragmentStatePagerAdapter", "androidx/fragment/app/FragmentStatePagerAdapter"},
        {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
        {"android/support/v7/content/res/AppCompatResources", "androidx/appcompat/content/res/AppCompatResources"},
        {"android/support/constraint/ConstraintLayout", "androidx/constraintlayout/widget/ConstraintLayout"},
    };
    /**
     * Simple names of android/support/v7/widget classes that map to androidx/recyclerview/widget
     * instead of the package-wide appcompat rule. jetifyName only applies this list to classes
     * directly in that package.
     */
    static final String[] RECYCLERVIEW = {"RecyclerView", "LinearLayoutManager", "GridLayoutManager", "StaggeredGridLayoutManager",
        "LinearSmoothScroller", "DividerItemDecoration", "OrientationHelper", "SnapHelper", "LinearSnapHelper", "PagerSnapHelper",
        "DefaultItemAnimator", "SimpleItemAnimator", "RecyclerViewAccessibilityDelegate", "ListAdapter", "ItemTouchHelper"};
    /**
     * Prefix rules tried in array order after JETIFY_CLASSES and RECYCLERVIEW, so a longer prefix
     * must be listed before a shorter one it shares a start with, as v7/widget/helper/ comes
     * before v7/widget/.
     */
    static final String[][] JETIFY_PACKAGES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v7/widget/helper/", "androidx/recyclerview/widget/"},
        {"android/support/v7/util/", "androidx/recyclerview/widget/"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},  // RecyclerView & co. are caught by RECYCLERVIEW first
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/view/", "androidx/appcompat/view/"},
        {"android/support/v4/util/", "androidx/core/util/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v4/app/", "androidx/core/app/"},
        {"android/support/v4/os/", "androidx/core/os/"},
        {"android/support/v4/text/", "androidx/core/text/"},
        {"android/support/v4/math/", "androidx/core/math/"},
        {"android/support/v4/provider/", "androidx/core/provider/"},
        {"android/support/v4/internal/", "androidx/core/internal/"},
        {"android/support/graphics/drawable/", "androidx/vectordrawable/graphics/drawable/"},
        {"android/support/design/widget/", "com/google/android/material/"}, // not exact: material split this package up
        {"android/support/constraint/", "androidx/constraintlayout/widget/"},
    };
    /**
     * Group 1 captures the separator and \1 requires the same one throughout, so
     * "android.support.v4.app.Fragment" and "android/support/v4/app/Fragment" both match but a mix
     * does not. The match must end on a name character, so a trailing '.' or '/' is left out.
     */
    static final Pattern SUPPORT_NAME = Pattern.compile("android([/.])support\\1[A-Za-z0-9_$/.]*[A-Za-z0-9_$]");

    /** internal name of a top-level or nested android/support class -> its AndroidX name, or null (not a support class, or one an AAR still defines). */
    static String jetifyName(String internal) {
        // A support class that some AAR still ships keeps its name, so its users are not
        // redirected away from the class that is actually present.
        if (definedClasses.contains(internal)) return null;
        int dollar = internal.indexOf('$');
        // Inner-class suffixes are split off and added back unchanged, e.g.
        // android/support/v7/widget/RecyclerView$Adapter has outer RecyclerView and inner
        // "$Adapter".
        String outer = dollar < 0 ? internal : internal.substring(0, dollar), inner = dollar < 0 ? "" : internal.substring(dollar);
        String simple = outer.substring(outer.lastIndexOf('/') + 1);
        // Requiring an upper-case simple name skips package strings such as "android/support/v4",
        // which are not class names.
        if (simple.isEmpty() || !Character.isUpperCase(simple.charAt(0))) return null;
        String to = null;
        for (String[] m : JETIFY_CLASSES) if (m[0].equals(outer)) { to = m[1]; break; }
        // The slash position check limits this rule to classes directly in the v7/widget package.
        // For example, RecyclerView there maps to androidx/recyclerview/widget/RecyclerView, while
        // a class of the same simple name in a subpackage falls through to the prefix rules.
        if (to == null && outer.startsWith("android/support/v7/widget/") && Arrays.asList(RECYCLERVIEW).contains(simple)
                && outer.lastIndexOf('/') == "android/support/v7/widget".length()) to = "androidx/recyclerview/widget/" + simple;
        // Example: android/support/v4/view/ViewCompat matches no exact entry and becomes
        // androidx/core/view/ViewCompat through the v4/view/ prefix.
        if (to == null) for (String[] m : JETIFY_PACKAGES) if (outer.startsWith(m[0])) { to = m[1] + outer.substring(m[0].length()); break; }
        if (to == null) { jetifyMissing.add(internal + " (no mapping)"); return null; }
        // The mapped name is still returned when no AAR defines it; it is only recorded so the
        // build output can say that a plain jar has to supply it.
        if (!definedClasses.contains(to) && !to.startsWith("androidx/annotation/")) jetifyMissing.add(to); // annotations: plain jar, not an AAR
        return to + inner;
    }

    /** Rewrite android/support/X (or android.support.X) class names in a string. */
    static String jetifyText(String s, String where) {
        // Cheap pre-check: text without "support" cannot match SUPPORT_NAME, so it is returned as
        // is.
        if (!s.contains("support")) return s;
        Matcher m = SUPPORT_NAME.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String sep = m.group(1), name = m.group();
            // Dotted names are converted to slash form for the lookup, and the result is converted
            // back to dots below, so the output keeps the separator style of the input.
            String internal = sep.equals("/") ? name : name.replace('.', '/');
            String to = jetifyName(internal);
            if (to != null) { jetifyCount.merge(internal + " -> " + to, 1, Integer::sum); if (!sep.equals("/")) to = to.replace('/', '.'); }
            // quoteReplacement is needed because class names can contain '$', which
            // appendReplacement would otherwise read as a group reference. Unmapped matches are
            // written back unchanged.
            m.appendReplacement(sb, Matcher.quoteReplacement(to != null ? to : name));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void jetifyTextFile(Path f) throws IOException {
        if (!Files.exists(f)) return;
        // The file is written only when something changed, so untouched files keep their
        // timestamps.
        String s = Files.readString(f), t = jetifyText(s, f.toString());
        if (!t.equals(s)) Files.writeString(f, t);
    }

    /** Rewrite the CONSTANT_Utf8 entries of a class file (class names, descriptors, signatures, string constants). */
    static byte[] jetifyClass(byte[] b, String where) throws IOException {
        // Walks the constant pool entry by entry, because entries have different lengths and the
        // Utf8 ones must be found in order. Everything after the pool is copied unchanged.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 512);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());                                  // magic
        out.writeInt(in.readInt());                                  // minor, major
        // The pool count is one more than the number of slots, and slot 0 is unused, so the loop
        // runs from 1 to n-1.
        int n = in.readUnsignedShort(); out.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte(); out.writeByte(tag);
            switch (tag) {
                // A rewritten Utf8 entry may change length. This is safe because everything else
                // in the class file refers to pool entries by index, not by byte offset.
                case 1 -> out.writeUTF(jetifyText(in.readUTF(), where)); // modified UTF-8, as in class files
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double constants take two pool slots in the class file format, so the
                // index skips one extra.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // An unknown tag means the entry length is unknown and the rest of the pool cannot
                // be parsed, so the class is rejected rather than copied broken.
                default -> throw new IOException("constant pool tag " + tag + " in " + where);
            }
        }
        in.transferTo(out);                                          // the rest refers to the pool by index only
        out.flush();
        return bo.toByteArray();
    }

    /**
     * Records the internal name of each .class entry, e.g. a/b/C.class as a/b/C, including inner
     * classes such as a/b/C$D.
     */
    static void collectDefinedClasses(Path aarDir) throws IOException {
        for (Path j : jarsOf(aarDir)) try (ZipInputStream in = new ZipInputStream(Files.newInputStream(j))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (e.getName().endsWith(".class")) definedClasses.add(e.getName().substring(0, e.getName().length() - 6));
        }
    }

    /** Does a jar of this AAR name an android/support class (slash form: a real class reference) that no AAR defines? */
    static boolean needsJetify(Path aarDir) throws IOException {
        // Each class file is read as ISO-8859-1 so every byte maps to exactly one char, and the
        // regex can scan the raw bytes, including constant pool text.
        for (Path j : jarsOf(aarDir)) try (ZipInputStream in = new ZipInputStream(Files.newInputStream(j))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".class")) continue;
                String s = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                // Only slash-form names are searched here, since those are real class references;
                // dotted names in strings do not trigger jetifying. The inner-class suffix is
                // stripped before the lookup.
                Matcher m = Pattern.compile("android/support/[A-Za-z0-9_$/]*[A-Za-z0-9_$]").matcher(s);
                // The scan stops at the first support class that no AAR defines, so one such
                // reference is enough to jetify the whole AAR.
                while (m.find()) { String c = m.group(); int d = c.indexOf('$'); if (!definedClasses.contains(d < 0 ? c : c.substring(0, d))) return true; }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- framework
    static void loadFramework(String aapt, Path fw) throws Exception {
        // Reads aapt's textual dump of the framework resource table; only "spec resource" lines
        // matter, and stderr is merged so the pipe is drained in one stream.
        Process p = new ProcessBuilder(aapt, "dump", "resources", fw.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+/[A-Za-z0-9_.]+): flags=0x([0-9a-f]{8})");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            // Only entries whose spec flags have bit 0x40000000 set are added to fwPublic; the
            // rest are treated as absent from the framework.
            for (String l; (l = r.readLine()) != null; ) { Matcher m = spec.matcher(l); if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) fwPublic.add(m.group(1)); }
        }
        p.waitFor();
        // Fewer than 1000 names means the dump could not be read or parsed, and every android:
        // reference would then look bad, so the build stops here.
        if (fwPublic.size() < 1000) throw new IllegalStateException("could not read framework resources from " + fw);
    }

    /**
     * Takes the name without the "android:" prefix, e.g. fwAttr("layout_width") looks up
     * "attr/layout_width".
     */
    static boolean fwAttr(String name) { return fwPublic.contains("attr/" + name); }

    /** Does value reference an android: resource that the API 29 framework lacks? */
    static final Pattern ANDROID_REF = Pattern.compile("^[@?]\\*?(?:\\+)?android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)$");
    static boolean badAndroidRef(String v) {
        if (v == null) return false;
        Matcher m = ANDROID_REF.matcher(v.trim());
        if (!m.matches()) return false;
        String type = m.group(1) == null ? "attr" : m.group(1);
        // Private "@*android:" references are let through unchecked, since fwPublic only has
        // public names.
        if (v.trim().startsWith("@*")) return false; // private reference: leave to aapt
        return !fwPublic.contains(type + "/" + m.group(2));
    }

    // ---------------------------------------------------------------- res sanitizing
    static DocumentBuilder db() throws Exception {
        // Namespace awareness is required: extractInline and cleanAttrs compare getNamespaceURI
        // and getLocalName with the android and aapt namespaces.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }

    /**
     * Only directories whose name starts with "values" are scanned, and a file is parsed only if
     * its text contains "<macro" or "<style". A later macro definition with the same name replaces
     * an earlier one.
     */
    static void collectMacros(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        for (Path dir : list(res, "")) {
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path f : list(dir, ".xml")) {
                String s = Files.readString(f);
                if (!s.contains("<macro") && !s.contains("<style")) continue;
                Document d = db().parse(f.toFile());
                NodeList sl = d.getDocumentElement().getElementsByTagName("style");
                for (int i = 0; i < sl.getLength(); i++) styleNames.add(((Element) sl.item(i)).getAttribute("name"));
                NodeList nl = d.getDocumentElement().getElementsByTagName("macro");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static String expandMacros(String v) {
        if (v == null) return null;
        for (int i = 0; i < 10 && v.trim().startsWith("@macro/"); i++) {
            String m = macros.get(v.trim().substring(7));
            if (m == null) break;
            v = m;
        }
        return v;
    }

    /**
     * Extracts the -vN platform qualifier from a res dir name, e.g. "values-v21" gives 21 and
     * "drawable-night-v26" gives 26; a name without one gives 0.
     */
    static int qualifierApi(String dirName) {
        Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(dirName);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * Mirrors the res tree one directory level deep: non-XML files are copied as they are, values
     * XML goes through sanitizeValues, and all other XML goes through sanitizeXmlFile, which may
     * add files to sibling dirs.
     */
    static void sanitizeResDir(Path in, Path out, boolean jetify) throws Exception {
        for (Path dir : list(in, "")) {
            String dn = dir.getFileName().toString();
            Path od = out.resolve(dn);
            Files.createDirectories(od);
            for (Path f : list(dir, "")) {
                String fn = f.getFileName().toString();
                if (!fn.endsWith(".xml")) { Files.copy(f, od.resolve(fn), StandardCopyOption.REPLACE_EXISTING); continue; }
                // For jetified libraries the text is rewritten before parsing, so class names in
                // tags, attributes and values are all covered.
                Document d = jetify ? db().parse(new ByteArrayInputStream(jetifyText(Files.readString(f), f.toString()).getBytes(StandardCharsets.UTF_8)))
                                    : db().parse(f.toFile());
                if (dn.startsWith("values")) sanitizeValues(d, dn, f);
                else sanitizeXmlFile(d, od, stripExt(f), dn, f);
                write(d, od.resolve(fn));
            }
        }
    }

    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        // Returns a snapshot list, so callers can remove or replace children of e while looping
        // over it.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
        return r;
    }

    static void sanitizeValues(Document d, String dirName, Path src) {
        Element root = d.getDocumentElement();
        for (Element e : children(root)) {
            // getLocalName is null for nodes created without namespaces, so the tag name is used
            // as a fallback.
            String tag = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
            switch (tag) {
                // aapt v1 does not know <macro>; macros are already stored in the macros map and
                // expanded where they are used.
                case "macro": root.removeChild(e); break;
                case "id": {
                    Element it = d.createElement("item");
                    it.setAttribute("type", "id"); it.setAttribute("name", e.getAttribute("name"));
                    // The aapt2-only <id name="x"/> becomes the equivalent <item type="id"
                    // name="x"/> that aapt v1 accepts.
                    root.replaceChild(it, e); break;
                }
                case "declare-styleable": {
                    Set<String> seen = new HashSet<>();
                    for (Element a : children(e)) {
                        String n = a.getAttribute("name");
                        // Only the first attr of a given name in a styleable is kept; later
                        // duplicates are removed.
                        if (!seen.add(n)) { e.removeChild(a); continue; }
                        if (n.startsWith("android:")) { // a reference, never a (re)definition, for aapt v1
                            a.removeAttribute("format");
                            for (Element c : children(a)) a.removeChild(c);
                        }
                        // Removed android: attrs are recorded per styleable so patchStyleables can
                        // put their ids back into the generated arrays, e.g. styleable "Foo" with
                        // android:x removed gives {"Foo" -> [x]}.
                        if (n.startsWith("android:") && !fwAttr(n.substring(8))) {
                            e.removeChild(a);
                            removedStyleableAttrs.computeIfAbsent(e.getAttribute("name"), k -> new TreeSet<>()).add(n.substring(8));
                        }
                    }
                    break;
                }
                case "style": {
                    for (Element it : children(e)) {
                        String n = it.getAttribute("name");
                        String v = expandMacros(it.getTextContent());
                        // Macros in style items are expanded in place before the checks, so a
                        // macro that expands to a bad android: reference is dropped too.
                        if (v != null && !v.equals(it.getTextContent())) it.setTextContent(v);
                        // An item is dropped when it sets a non-public android: attribute or when
                        // its value points to a non-public android: resource.
                        if ((n.startsWith("android:") && !fwAttr(n.substring(8))) || badAndroidRef(v)) {
                            e.removeChild(it);
                            notes.add("dropped style item " + e.getAttribute("name") + "/" + n + " (" + src + ")");
                        }
                    }
                    String sn = e.getAttribute("name");
                    // For a dotted name such as "Foo.Bar" without a parent attribute, aapt v1
                    // would look for a style named "Foo". If no scanned values file defines it, an
                    // explicit empty parent is set.
                    if (!e.hasAttribute("parent") && sn.contains(".") && !styleNames.contains(sn.substring(0, sn.lastIndexOf('.')))) {
                        e.setAttribute("parent", ""); // aapt2 tolerates a missing implicit (dotted) parent, aapt v1 does not
                    }
                    String parent = e.getAttribute("parent");
                    // getAttribute returns "" for a missing parent, and badAndroidRef("") is
                    // false, so only real android: parents are cleared.
                    if (badAndroidRef(parent)) { e.setAttribute("parent", ""); notes.add("dropped parent of " + e.getAttribute("name")); }
                    break;
                }
                default: {
                    // A percentage dimen such as "50%" is a fraction; it is rewritten as <item
                    // type="dimen"> with the same name and text.
                    if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) { // aapt v1: fraction only as <item type="dimen">
                        Element it = d.createElement("item");
                        it.setAttribute("name", e.getAttribute("name")); it.setAttribute("type", "dimen");
                        it.setTextContent(e.getTextContent());
                        root.replaceChild(it, e);
                        break;
                    }
                    // Elements with text but no child elements are simple values such as <color>,
                    // <string> or <item>, and are checked as one value.
                    if (e.getFirstChild() != null && children(e).isEmpty()) {
                        String v = expandMacros(e.getTextContent());
                        if (!v.equals(e.getTextContent())) e.setTextContent(v);
                        if (badAndroidRef(v)) {
                            // For <item type="...">, the type attribute decides the placeholder
                            // kind, so <item type="color"> gets a color like <color> does.
                            String kind = tag.equals("item") ? e.getAttribute("type") : tag;
                            String placeholder = switch (kind) {
                                case "color" -> "#ff808080"; case "dimen" -> "0dp"; case "integer" -> "0"; case "bool" -> "false";
                                default -> null; };
                            // color, dimen, integer and bool entries keep their name with a
                            // neutral value, so references to them still resolve. Any other kind,
                            // such as a string or drawable, is removed.
                            if (placeholder != null) e.setTextContent(placeholder); else root.removeChild(e);
                            notes.add((placeholder != null ? "placeholder " + placeholder + " for " : "dropped ") + tag + " "
                                    + e.getAttribute("name") + " = " + v.trim() + " (" + dirName + ")");
                        }
                    } else {
                        // Elements with child elements only get macro expansion in their children;
                        // android: references in them are not checked.
                        for (Element it : children(e)) { // <array>, <string-array>, <plurals>
                            String v = expandMacros(it.getTextContent());
                            if (!v.equals(it.getTextContent())) it.setTextContent(v);
                        }
                    }
                }
            }
        }
    }

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    static void sanitizeXmlFile(Document d, Path outDir, String baseName, String dirName, Path src) throws Exception {
        // One-element array so the recursive extractInline calls share a counter, giving each
        // extracted file of this source a distinct suffix.
        int[] counter = {0};
        // Inline resources are extracted first; cleanAttrs then walks the remaining tree,
        // including the references extractInline just set.
        extractInline(d, d.getDocumentElement(), outDir, baseName, counter, src);
        cleanAttrs(d.getDocumentElement(), src);
    }

    /** aapt2's inline <aapt:attr name="android:animation">...</aapt:attr> -> separate resource file. */
    static void extractInline(Document d, Element e, Path outDir, String baseName, int[] counter, Path src) throws Exception {
        // Children are processed before their parent, so nested <aapt:attr> blocks are extracted
        // innermost first and the outer extracted file already holds only references.
        for (Element c : children(e)) extractInline(d, c, outDir, baseName, counter, src);
        for (Element c : children(e)) {
            if (!AAPT_NS.equals(c.getNamespaceURI()) || !"attr".equals(c.getLocalName())) continue;
            String attr = c.getAttribute("name");
            // The first element child of <aapt:attr> becomes the root of the new resource file.
            Element content = children(c).get(0);
            String type = switch (attr) {
                case "android:animation" -> "animator";
                case "android:interpolator" -> "interpolator";
                default -> "drawable";
            };
            // Example: the third inline block in anim_button.xml is named anim_button__aapt2; dots
            // in the base name become '_' because resource names cannot contain them.
            String name = baseName.replace('.', '_') + "__aapt" + (counter[0]++);
            // Leading lowercase letters of the dir name are replaced by the resource type, so
            // qualifiers are kept, e.g. "drawable-v24" with type animator gives "animator-v24".
            Path dir = outDir.getParent().resolve(outDir.getFileName().toString().replaceFirst("^[a-z]+", type));
            Files.createDirectories(dir);
            Document nd = db().newDocument();
            Node imported = nd.importNode(content, true);
            nd.appendChild(imported);
            // carry namespace declarations
            ((Element) imported).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
            cleanAttrs((Element) imported, src);
            write(nd, dir.resolve(name + ".xml"));
            String local = attr.contains(":") ? attr.substring(attr.indexOf(':') + 1) : attr;
            // The attribute is set on the parent element with a reference to the new file, e.g.
            // android:animation="@animator/anim_button__aapt0", in place of the removed
            // <aapt:attr> child.
            if (attr.startsWith("android:")) e.setAttributeNS(ANDROID_NS, "android:" + local, "@" + type + "/" + name);
            else e.setAttribute(attr, "@" + type + "/" + name);
            e.removeChild(c);
        }
        // The aapt namespace declaration is dropped once its inline blocks have been removed.
        if (e.hasAttribute("xmlns:aapt")) e.removeAttribute("xmlns:aapt");
    }

    /**
     * Attributes are collected first and removed afterwards, because removing while indexing the
     * live NamedNodeMap would shift the indices and skip attributes.
     */
    static void cleanAttrs(Element e, Path src) {
        NamedNodeMap as = e.getAttributes();
        List<Attr> drop = new ArrayList<>();
        for (int i = 0; i < as.getLength(); i++) {
            Attr a = (Attr) as.item(i);
            String v = expandMacros(a.getValue());
            // A forward "@id/x" reference becomes "@+id/x", e.g. layout_below="@id/title" becomes
            // "@+id/title", so aapt v1 creates the id if nothing declared it yet.
            if (v.startsWith("@id/")) v = "@+id/" + v.substring(4); // aapt2 allows forward @id references, aapt v1 wants @+id
            if (!v.equals(a.getValue())) a.setValue(v);
            // An android: attribute is dropped if its name is not a public framework attr or if
            // its value references a non-public android: resource.
            boolean badName = ANDROID_NS.equals(a.getNamespaceURI()) && !fwAttr(a.getLocalName());
            if (badName || badAndroidRef(v)) drop.add(a);
        }
        for (Attr a : drop) {
            // A bad android:color value is replaced with a grey placeholder instead of being
            // dropped, so the element keeps its color attribute.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("color")) { // <item> of a color selector needs one
                notes.add("placeholder #ff808080 for attribute android:color=" + a.getValue() + " in " + src);
                a.setValue("#ff808080");
                continue;
            }
            e.removeAttributeNode(a); notes.add("dropped attribute " + a.getName() + "=" + a.getValue() + " in " + src);
        }
        // Recurses so the whole subtree is checked; mergeManifests also uses this on the merged
        // manifest.
        for (Element c : children(e)) cleanAttrs(c, src);
    }

    static void write(Document d, Path f) throws Exception {
        // Identity transform that serializes the DOM as it is, encoded as UTF-8.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        try (OutputStream o = Files.newOutputStream(f)) { t.transform(new DOMSource(d), new StreamResult(o)); }
    }

    // ---------------------------------------------------------------- R
    static class Sym { String type, cls, name, value; Sym(String t, String c, String n, String v) { type = t; cls = c; name = n; value = v; } }

    /**
     * Symbols of an R.txt, grouped by resource class (attr, id, styleable, ...) in sorted class
     * order, with names in file order within each class.
     */
    static class SymbolTable {
        Map<String, Map<String, Sym>> byClass = new TreeMap<>();
        // styleable name -> ordered index field names (aapt writes a styleable's indices right after its array)
        Map<String, List<String>> styleableFields = new LinkedHashMap<>();
        /**
         * Each line has the form "type class name value", e.g. "int attr colorPrimary 0x7f010001".
         * The split limit of 4 keeps an int[] value such as "{ 0x7f010001, 0x7f010002 }" whole,
         * even though it contains spaces.
         */
        static SymbolTable parse(Path f) throws IOException {
            SymbolTable t = new SymbolTable();
            String current = null;
            for (String l : Files.readAllLines(f)) {
                if (l.isBlank()) continue;
                String[] p = l.split(" ", 4);
                Sym s = new Sym(p[0], p[1], p[2], p[3]);
                t.byClass.computeIfAbsent(s.cls, k -> new LinkedHashMap<>()).put(s.name, s);
                if (s.cls.equals("styleable")) {
                    // Each int[] line starts a new styleable, and the following int lines named
                    // "<styleable>_..." are its index fields in file order. This only works
                    // because the index fields come right after their array.
                    if (s.type.equals("int[]")) { current = s.name; t.styleableFields.put(current, new ArrayList<>()); }
                    else if (current != null && s.name.startsWith(current + "_")) t.styleableFields.get(current).add(s.name);
                }
            }
            return t;
        }
        /**
         * Returns null when the class or the name is missing, which writeR and patchStyleables use
         * to detect absent symbols.
         */
        Sym get(String cls, String name) { Map<String, Sym> m = byClass.get(cls); return m == null ? null : m.get(name); }
    }

    /**
     * Cached after the first androidAttrId call, so the androidAll jar is opened once per run.
     */
    static Class<?> androidRAttr;
    static int androidAttrId(String name) throws Exception {
        if (androidRAttr == null) {
            // The loader's parent is null, so android.R$attr is loaded from the androidAll jar
            // alone. Passing false to forName loads the class without running its static
            // initializers.
            URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(A.get("androidAll")).toUri().toURL()}, null);
            androidRAttr = Class.forName("android.R$attr", false, cl);
        }
        // getField finds public fields only and throws NoSuchFieldException for an unknown name,
        // which patchStyleables catches and records as a note.
        Field f = androidRAttr.getField(name);
        return f.getInt(null);
    }

    /** Put back the android: attributes that had to be removed from declare-styleable for aapt (API 29). */
    static void patchStyleables(SymbolTable t) throws Exception {
        // For each styleable that lost android: attrs during sanitizing, the aapt array is rebuilt
        // with the framework ids put back. The array stays sorted by id and every index field is
        // renumbered to match.
        for (Map.Entry<String, Set<String>> e : removedStyleableAttrs.entrySet()) {
            String st = e.getKey();
            Sym arr = t.get("styleable", st);
            // A styleable that aapt did not emit, such as one that ended up empty, is left alone.
            if (arr == null) continue;
            List<String> fields = t.styleableFields.get(st);
            List<Long> ids = new ArrayList<>();
            for (String v : arr.value.replaceAll("[{}\\s]", "").split(",")) if (!v.isEmpty()) ids.add(Long.decode(v));
            // index -> field
            String[] byIndex = new String[ids.size()];
            // Maps each aapt index field to its array position using the field's value, e.g.
            // Foo_bar = 1 puts "Foo_bar" at byIndex[1]. Positions without a field stay null.
            for (String fn : fields) byIndex[Integer.parseInt(t.get("styleable", fn).value.trim())] = fn;
            List<long[]> entries = new ArrayList<>(); List<String> names = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) { entries.add(new long[]{ids.get(i), i}); names.add(byIndex[i]); }
            for (String an : e.getValue()) {
                String fn = st + "_android_" + an;
                if (t.get("styleable", fn) != null) continue;
                int id;
                try { id = androidAttrId(an); } catch (NoSuchFieldException ex) { notes.add("no android.R.attr." + an); continue; }
                // The id is masked to an unsigned long so the sort below orders ids as unsigned
                // 32-bit values.
                entries.add(new long[]{id & 0xffffffffL, entries.size()}); names.add(fn);
                notes.add("styleable " + st + ": re-added android:" + an + String.format(" (0x%08x)", id));
            }
            // Sorting positions by id gives the new order. Example: aapt array {0x0101000e,
            // 0x7f010001} with Foo_android_a = 0 and Foo_bar = 1, plus re-added android:x =
            // 0x010105ff, becomes {0x0101000e, 0x010105ff, 0x7f010001} with Foo_android_x = 1 and
            // Foo_bar = 2.
            Integer[] order = new Integer[entries.size()];
            for (int i = 0; i < order.length; i++) order[i] = i;
            Arrays.sort(order, Comparator.comparingLong(i -> entries.get(i)[0]));
            StringBuilder sb = new StringBuilder("{ ");
            List<String> newFields = new ArrayList<>();
            for (int k = 0; k < order.length; k++) {
                int i = order[k];
                sb.append(k == 0 ? "" : ", ").append(String.format("0x%08x", entries.get(i)[0]));
                String fn = names.get(i);
                // An array slot without a field keeps its id in the array but gets no index
                // constant.
                if (fn == null) continue;
                Sym s = t.get("styleable", fn);
                // Re-added attrs get a new int symbol in the styleable class, which writeR then
                // outputs for the app and for any library whose R.txt names it.
                if (s == null) { s = new Sym("int", "styleable", fn, "0"); t.byClass.get("styleable").put(fn, s); }
                s.value = Integer.toString(k);
                newFields.add(fn);
            }
            arr.value = sb.append(" }").toString();
            // The field list is replaced with the new id order.
            t.styleableFields.put(st, newFields);
        }
    }

    static void writeR(Path gen, String pkg, SymbolTable table, SymbolTable only, boolean fin) throws IOException {
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        StringBuilder sb = new StringBuilder("/* generated by AndroidPrep from aapt's R.txt */\npackage " + pkg + ";\n\npublic final class R {\n");
        // With only == null every symbol of the merged table is written. Otherwise only the
        // library's own names are written, but their values are always looked up in the merged
        // table.
        SymbolTable src = only != null ? only : table;
        // fin == false leaves the fields non-final, so library code compiled against them does not
        // inline ids that differ from the ids in the final apk.
        String mod = fin ? "public static final " : "public static ";
        for (Map.Entry<String, Map<String, Sym>> c : src.byClass.entrySet()) {
            sb.append("  public static final class ").append(c.getKey()).append(" {\n");
            for (Sym s : c.getValue().values()) {
                Sym v = table.get(s.cls, s.name);
                String value;
                if (v == null) {
                    // A library symbol that aapt did not produce still gets a field, with value 0
                    // or an empty array, so library code referring to it compiles; the gap is
                    // logged.
                    value = s.type.equals("int[]") ? "{ }" : "0";
                    notes.add("R symbol missing after aapt: " + pkg + ".R." + s.cls + "." + s.name);
                } else value = v.value;
                sb.append("    ").append(mod).append(s.type).append(' ').append(s.name).append(" = ").append(value).append(";\n");
            }
            sb.append("  }\n");
        }
        Files.writeString(f, sb.append("}\n").toString());
    }

    // ---------------------------------------------------------------- manifest
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Starts from the app manifest and adds library <uses-permission> elements and the children of
     * library <application> elements. Everything else in a library manifest is ignored. The app
     * must have an <application> element, or orElseThrow fails.
     */
    static void mergeManifests(Path appManifest, List<Path> libs, Path out, String appPkg) throws Exception {
        Document app = db().parse(appManifest.toFile());
        Element root = app.getDocumentElement();
        Element application = children(root).stream().filter(e -> e.getTagName().equals("application")).findFirst().orElseThrow();
        Set<String> seen = new HashSet<>();
        // Keys are "tag|android:name", so an activity and a service with the same name are
        // different entries, while two receivers with the same name are duplicates.
        for (Element e : children(application)) seen.add(e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name"));
        for (Element e : children(root)) if (e.getTagName().equals("uses-permission")) seen.add("perm|" + e.getAttributeNS(ANDROID_NS, "name"));
        for (Path l : libs) {
            Path m = l.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // ${applicationId} placeholders in library manifests are replaced with the app package
            // before parsing, so authorities and permission names come out concrete.
            String text = Files.readString(m).replace("${applicationId}", appPkg);
            Document d = db().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            for (Element e : children(d.getDocumentElement())) {
                if (e.getTagName().equals("uses-permission")) {
                    if (seen.add("perm|" + e.getAttributeNS(ANDROID_NS, "name")))
                        root.insertBefore(app.importNode(e, true), application);
                } else if (e.getTagName().equals("application")) {
                    for (Element c : children(e)) {
                        // A library child marked tools:node="remove" is skipped, so it is not
                        // added to the merged manifest.
                        if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) continue;
                        if (!seen.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"))) {
                            // same component declared by several libraries (e.g. ML Kit's discovery service): merge its children
                            for (Element have : children(application)) {
                                if (!have.getTagName().equals(c.getTagName()) || !have.getAttributeNS(ANDROID_NS, "name").equals(c.getAttributeNS(ANDROID_NS, "name"))) continue;
                                Set<String> kids = new HashSet<>();
                                for (Element k : children(have)) kids.add(k.getTagName() + "|" + k.getAttributeNS(ANDROID_NS, "name"));
                                for (Element k : children(c)) if (kids.add(k.getTagName() + "|" + k.getAttributeNS(ANDROID_NS, "name"))) {
                                    Element ik = (Element) app.importNode(k, true); stripTools(ik); have.appendChild(ik);
                                }
                            }
                            continue;
                        }
                        // importNode copies the library element into the app document; a node from
                        // another document cannot be appended directly.
                        Element imp = (Element) app.importNode(c, true);
                        stripTools(imp);
                        application.appendChild(imp);
                    }
                }
            }
        }
        // All tools: attributes, including those in the app manifest itself, are removed before
        // writing, since aapt has no use for them.
        stripTools(root);
        // The same attribute checks as for res files apply, so manifest attributes that are not
        // public framework attrs are dropped and logged.
        cleanAttrs(root, out);
        Files.createDirectories(out.getParent());
        write(app, out);
    }

    static void stripTools(Element e) {
        NamedNodeMap as = e.getAttributes();
        List<Attr> drop = new ArrayList<>();
        // Attributes are collected first and removed afterwards, so the live attribute map is not
        // changed while it is being indexed.
        for (int i = 0; i < as.getLength(); i++) { Attr a = (Attr) as.item(i); if (TOOLS_NS.equals(a.getNamespaceURI())) drop.add(a); }
        for (Attr a : drop) e.removeAttributeNode(a);
        for (Element c : children(e)) stripTools(c);
    }

    // ---------------------------------------------------------------- util
    static String manifestPackage(Path m) throws Exception {
        if (!Files.exists(m)) return null;
        // getAttribute returns "" for a missing package attribute, which is returned as null so
        // main skips the library.
        String p = db().parse(m.toFile()).getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing directory gives an empty list. An empty suffix matches every entry, files and
        // directories alike, and results are sorted for a stable order.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList()); }
    }

    /**
     * Cuts at the last dot, e.g. "foo-1.0.aar" gives "foo-1.0". A name whose only dot is its first
     * character is kept whole.
     */
    static String stripExt(Path p) { String n = p.getFileName().toString(); int i = n.lastIndexOf('.'); return i > 0 ? n.substring(0, i) : n; }

    /**
     * A missing file or a read error counts as 0 lines, which sorts that library last in main.
     */
    static long lines(Path p) { try { return Files.exists(p) ? Files.lines(p).count() : 0; } catch (IOException e) { return 0; } }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Paths are sorted in reverse so each directory's contents are deleted before the
        // directory itself.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}
