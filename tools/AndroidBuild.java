// Build step run by Maven (exec-maven-plugin, generate-sources) with `java tools/AndroidBuild.java`:
//  1. copies src/main/java, less the files named in build/left-out.txt, to target/app-src (the sources compiled);
//  2. unpacks the AAR libraries: their classes into target/classes (test-scope ones into target/test-classes),
//     their res/ rewritten for Debian's aapt 10, their manifests merged into the app's;
//  3. runs aapt: R.java for the app and every library package, and the resources APK that Robolectric loads.
// Arguments: <basedir> <file listing compile AARs> <file listing test AARs> <android-all jar> [<application id>]
// The app manifest's package is the namespace (R and the classes); the merged manifest and the resources APK take the
// application id as their package (pom.xml's android.applicationId), as an Android build with both set does.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every step shares the static fields below and runs in the order main calls them: sources, AAR
 * unpacking, manifest merge, the extra android package, then aapt and the R classes. Each later
 * step reads files that an earlier one wrote under target.
 */
public class AndroidBuild {
  /**
   * These are set first in main, and every other method resolves its paths against them.
   */
  static Path base, target;
  /**
   * namespace is the app manifest's package attribute, or null when it has none. applicationId is
   * the fifth argument, trimmed, or namespace when that argument is missing or blank.
   */
  static String namespace, applicationId;

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    target = base.resolve("target");
    copySources();
    namespace = packageOf(read(base.resolve("src/main/AndroidManifest.xml")));
    applicationId = args.length > 4 && !args[4].isBlank() ? args[4].trim() : namespace;
    List<String> compileAars = readList(Paths.get(args[1]));
    List<String> testAars = readList(Paths.get(args[2]));
    // A library in both lists stays only in the compile list, so it is unpacked once, into
    // target/classes. Entries are compared as exact path strings.
    testAars.removeAll(compileAars);
    Path aarDir = target.resolve("aars");
    List<Path> unpacked = new ArrayList<>();
    // Test libraries also go into unpacked, so their manifests and resources reach the manifest
    // merge and the aapt run too.
    for (String aar : compileAars) unpacked.add(unpackAar(Paths.get(aar), aarDir, target.resolve("classes")));
    for (String aar : testAars) unpacked.add(unpackAar(Paths.get(aar), aarDir, target.resolve("test-classes")));
    Path merged = mergeManifests(unpacked);
    Path ext = androidExtApk(Paths.get(args[3]));
    runAapt(unpacked, merged, ext);
  }

  /**
   * Returns a mutable list, because main calls removeAll on it, and an empty one when the file is
   * missing. For example, "a.aar:b.jar: c.aar" on Linux gives [a.aar, c.aar].
   */
  static List<String> readList(Path p) throws IOException {
    if (!Files.exists(p)) return new ArrayList<>();
    String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim();
    List<String> out = new ArrayList<>();
    for (String e : s.split(File.pathSeparator)) if (e.trim().endsWith(".aar")) out.add(e.trim());
    return out;
  }

  static void copySources() throws IOException {
    Set<String> left = new HashSet<>();
    Path list = base.resolve("build/left-out.txt");
    // Each entry is the first whitespace-separated word of a line, a path relative to basedir:
    // "src/main/java/a/B.java reason" gives "src/main/java/a/B.java". Blank lines and lines
    // starting with # are ignored.
    if (Files.exists(list))
      for (String l : Files.readAllLines(list)) {
        l = l.trim();
        if (!l.isEmpty() && !l.startsWith("#")) left.add(l.split("\\s+")[0]);
      }
    Path src = base.resolve("src/main/java"), dst = target.resolve("app-src");
    // The old copy is wiped first, so a file deleted from src, or newly left out, does not linger
    // in app-src.
    deleteTree(dst);
    try (Stream<Path> files = Files.walk(src)) {
      for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
        // Backslashes become slashes, so list entries written with / also match on Windows.
        String rel = base.relativize(f).toString().replace('\\', '/');
        if (left.contains(rel)) continue;
        Path to = dst.resolve(src.relativize(f));
        Files.createDirectories(to.getParent());
        Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> w = Files.walk(p)) {
      // Reverse order puts a directory's contents before the directory itself, so each directory
      // is already empty when it is deleted.
      for (Path f : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  static Path unpackAar(Path aar, Path aarDir, Path classesOut) throws IOException {
    // The unpack directory is named after the file (foo.aar gives target/aars/foo) and is wiped,
    // so entries from an earlier run do not remain.
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = aarDir.resolve(name);
    deleteTree(dir);
    Files.createDirectories(dir);
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        if (e.isDirectory()) continue;
        Path to = dir.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dir, such as ../x, is skipped rather than written
        // outside it.
        if (!to.startsWith(dir)) continue;
        Files.createDirectories(to.getParent());
        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
      }
    }
    // The code is classes.jar plus any jars under libs/, all extracted into one classes directory;
    // later files overwrite same-named earlier ones.
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs")))
      try (Stream<Path> l = Files.list(dir.resolve("libs"))) { l.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
    for (Path jar : jars) extractClasses(jar, classesOut);
    // Resources are rewritten in the unpacked copy, before the manifest merge and aapt read them.
    if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"));
    return dir;
  }

  static void extractClasses(Path jar, Path out) throws IOException {
    try (ZipFile zip = new ZipFile(jar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        String n = e.getName();
        // && binds tighter than ||. An entry is skipped if it is a directory, or if it is under
        // META-INF/ and is neither under META-INF/services/ nor ends in .kotlin_module or
        // .version. So META-INF/MANIFEST.MF is dropped and META-INF/x.kotlin_module is kept.
        if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
            && !n.endsWith(".kotlin_module") && !n.endsWith(".version")) continue;
        Path to = out.resolve(n).normalize();
        // Same guard as in unpackAar, for entries that resolve outside out.
        if (!to.startsWith(out)) continue;
        Files.createDirectories(to.getParent());
        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
      }
    }
  }

  /**
   * Matches a directory name ending in an API-level qualifier, e.g. "values-v31" with group 1 =
   * "31".
   */
  static final Pattern QUALIFIED_V = Pattern.compile(".*-v(\\d+)$");

  // Makes a library's res/ readable by aapt 10 (Android 10's): see the README.
  static void rewriteRes(Path res) throws IOException {
    List<Path> dirs;
    try (Stream<Path> l = Files.list(res)) { dirs = l.filter(Files::isDirectory).collect(Collectors.toList()); }
    // Macros from all values directories are collected before any file is rewritten, so @macro/
    // references anywhere in res/ can be expanded. A name defined twice keeps the value read last.
    Map<String, String> macros = new HashMap<>();
    for (Path d : dirs) {
      Matcher m = QUALIFIED_V.matcher(d.getFileName().toString());
      // Directories for API 30 and up are deleted whole, so layout-v31 goes and values-v21 stays.
      // A deleted values directory gives no macros.
      if (m.matches() && Integer.parseInt(m.group(1)) >= 30) { deleteTree(d); continue; }
      if (!d.getFileName().toString().startsWith("values")) continue;
      try (Stream<Path> l = Files.list(d)) {
        for (Path f : l.collect(Collectors.toList())) {
          String s = read(f);
          Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(s);
          while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
        }
      }
    }
    try (Stream<Path> w = Files.walk(res)) {
      for (Path f : w.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String s = read(f), o = s;
        boolean values = f.getParent().getFileName().toString().startsWith("values");
        if (values) {
          // <id> elements become <item type="id">, macro definitions are dropped, and a dimen
          // whose value ends in % becomes <item type="dimen">.
          s = s.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>");
          s = s.replaceAll("<id name=(\"[^\"]+\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
          s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
          s = s.replaceAll("<dimen name=(\"[^\"]+\")>([^<]*%)</dimen>", "<item type=\"dimen\" name=$1>$2</item>");
          // Inside each declare-styleable, an android: attribute loses its format, whether format
          // comes before or after the name. For example, <attr format="color"
          // name="android:textColor"/> becomes <attr name="android:textColor"/>. quoteReplacement
          // keeps any $ or \ in the block literal.
          Matcher st = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(s);
          StringBuffer sb = new StringBuffer();
          while (st.find())
            st.appendReplacement(sb, Matcher.quoteReplacement(
                st.group().replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
          st.appendTail(sb);
          s = sb.toString();
        } else {
          // Outside values, each "@id/ reference becomes "@+id/, so the reference also declares
          // the id.
          s = s.replace("\"@id/", "\"@+id/");
        }
        // Each @macro/name, in any XML file, is replaced by that macro's trimmed text.
        for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
        // A file is written back only when something changed.
        if (!s.equals(o)) Files.write(f, s.getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

  /**
   * Returns the first package="..." value in the text, or null when there is none.
   */
  static String packageOf(String manifest) {
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    return m.find() ? m.group(1) : null;
  }

  /**
   * Matches opening tags only. The lookahead makes "activity" fail on "<activity-alias", so the
   * regex backtracks to the longer name, and it keeps "<application" from matching a longer tag
   * name.
   */
  static final Pattern CLASS_ELEMENT = Pattern.compile(
      "<(application|activity|activity-alias|service|receiver|provider|instrumentation)(?=[\\s/>])[^>]*>");
  /**
   * Group 1 is the attribute up to its opening quote; group 2 is the class name.
   */
  static final Pattern CLASS_ATTR = Pattern.compile(
      "(android:(?:name|targetActivity|parentActivityName|backupAgent|manageSpaceActivity)=\")([^\"]+)\"");

  // Expands relative class names (".X", or "X" without a dot) of the components in xml with their manifest's package,
  // as the Android manifest merger does, so they stay right once the package becomes the application id.
  static String qualify(String xml, String pkg) {
    if (pkg == null) return xml;
    Matcher el = CLASS_ELEMENT.matcher(xml);
    StringBuffer out = new StringBuffer();
    while (el.find()) {
      Matcher a = CLASS_ATTR.matcher(el.group());
      StringBuffer tag = new StringBuffer();
      while (a.find()) {
        String v = a.group(2);
        // With pkg com.lib, ".Foo" and "Foo" both become "com.lib.Foo", while "a.Foo" and values
        // containing ${ stay as they are. Meta-data and permission names are never touched,
        // because their tags are not in CLASS_ELEMENT.
        if (v.startsWith(".")) v = pkg + v;
        else if (!v.contains(".") && !v.contains("${")) v = pkg + "." + v;
        // quoteReplacement keeps a $ in a name such as Outer$Inner from being read as a group
        // reference.
        a.appendReplacement(tag, Matcher.quoteReplacement(a.group(1) + v + "\""));
      }
      a.appendTail(tag);
      el.appendReplacement(out, Matcher.quoteReplacement(tag.toString()));
    }
    el.appendTail(out);
    return out.toString();
  }

  /**
   * An element is either self-closing or runs to the first close tag of its own name, so a
   * component is taken whole, with its nested meta-data and intent filters.
   */
  static final Pattern ELEMENT = Pattern.compile(
      "(?s)<(activity|activity-alias|service|receiver|provider|meta-data|uses-library|property)\\b(?:[^>]*?/>|.*?</\\1>)");
  static final Pattern PERMISSION = Pattern.compile("(?s)<(uses-permission|permission)\\b[^>]*?/>");

  // Adds the components and permissions of each library manifest to the app's, once each by android:name.
  static Path mergeManifests(List<Path> aars) throws IOException {
    // The app's relative names are expanded with the namespace before package becomes the
    // application id, so .MainActivity keeps naming the namespace's class.
    String app = qualify(read(base.resolve("src/main/AndroidManifest.xml")), namespace)
        .replaceFirst("package=\"[^\"]+\"", Matcher.quoteReplacement("package=\"" + applicationId + "\""));
    String pkg = applicationId;
    Set<String> names = new HashSet<>();
    // names starts with every android:name in the app manifest, so a library element reusing one
    // of those names is not added.
    Matcher n = Pattern.compile("android:name=\"([^\"]+)\"").matcher(app);
    while (n.find()) names.add(n.group(1));
    Map<String, String> components = new LinkedHashMap<>();
    StringBuilder permissions = new StringBuilder();
    for (Path aar : aars) {
      Path mf = aar.resolve("AndroidManifest.xml");
      if (!Files.exists(mf)) continue;
      // Comments are stripped first, so commented-out library elements are not merged.
      String lib = read(mf).replaceAll("(?s)<!--.*?-->", "");
      String libPkg = packageOf(lib);
      lib = qualify(lib, libPkg);
      int appStart = lib.indexOf("<application");
      if (appStart >= 0) {
        Matcher m = ELEMENT.matcher(lib);
        // Matching starts at <application, so a library manifest without one contributes only
        // permissions.
        m.region(appStart, lib.length());
        while (m.find()) addComponent(m.group(), pkg, libPkg, names, components);
      }
      Matcher p = PERMISSION.matcher(lib);
      while (p.find()) add(p.group(), pkg, libPkg, names, permissions);
    }
    StringBuilder all = new StringBuilder();
    for (String c : components.values()) all.append("    ").append(c).append('\n');
    // Library components go just before </application> in first-seen order, and permissions just
    // before <application. Then every tools: attribute is removed, and ${applicationId} becomes
    // the application id.
    String merged = app.replace("</application>", all + "</application>");
    merged = merged.replaceFirst("<application", Matcher.quoteReplacement(permissions.toString()) + "<application");
    merged = merged.replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "").replace("${applicationId}", pkg);
    Path out = target.resolve("android/AndroidManifest.xml");
    Files.createDirectories(out.getParent());
    Files.write(out, merged.getBytes(StandardCharsets.UTF_8));
    return out;
  }

  // A component several libraries declare (e.g. Firebase's ComponentDiscoveryService) gets all their meta-data.
  static void addComponent(String el, String pkg, String libPkg, Set<String> names, Map<String, String> out) {
    if (el.contains("tools:node=\"remove\"")) return;
    Matcher m = Pattern.compile("android:name=\"([^\"]+)\"").matcher(el);
    if (!m.find()) return;
    String name = m.group(1);
    el = el.replace("${applicationId}", pkg);
    String first = out.get(name);
    // The first library to declare a name owns the element. If the app already declares that name,
    // names.add fails, and neither this declaration nor any later one is added.
    if (first == null) {
      if (names.add(name)) out.put(name, el);
      return;
    }
    // A later declaration only adds its meta-data, inserted before the first element's last close
    // tag. If either element is self-closing, nothing is merged: for <service android:name="x"/>,
    // open is the text length while lastIndexOf("</") is -1.
    int close = first.lastIndexOf("</");
    int open = el.indexOf('>') + 1, end = el.lastIndexOf("</");
    if (close < 0 || end < open) return;
    // A meta-data is skipped only when its exact text is already in the first element.
    Matcher meta = Pattern.compile("(?s)<meta-data\\b[^>]*?/>").matcher(el.substring(open, end));
    StringBuilder more = new StringBuilder();
    while (meta.find()) if (!first.contains(meta.group())) more.append(meta.group()).append('\n');
    out.put(name, first.substring(0, close) + more + first.substring(close));
  }

  static void add(String el, String pkg, String libPkg, Set<String> names, StringBuilder out) {
    if (el.contains("tools:node=\"remove\"")) return;
    Matcher m = Pattern.compile("android:name=\"([^\"]+)\"").matcher(el);
    if (!m.find()) return;
    String name = m.group(1);
    // A relative permission name such as ".X" is expanded here with the library's package, before
    // the duplicate check.
    if (name.startsWith(".") && libPkg != null) {
      el = el.replace("android:name=\"" + name + "\"", "android:name=\"" + libPkg + name + "\"");
      name = libPkg + name;
    }
    // names is shared with the app's names and with the components, so each permission name is
    // added once.
    if (!names.add(name)) return;
    out.append("    ").append(el.replace("${applicationId}", pkg)).append('\n');
  }

  // An extra package named android with the platform attributes newer than framework-res.apk (API 29), ids as
  // android-all declares them, so that libraries' res can use them (aapt -I both).
  static Path androidExtApk(Path androidAll) throws Exception {
    Path dir = target.resolve("android/ext");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Set<String> known = new HashSet<>();
    // The dump of framework-res.apk lists the attribute names aapt already has. Output is read
    // before waitFor, so a full pipe cannot stall the process.
    Process dump = new ProcessBuilder("aapt", "dump", "resources", "/usr/share/android-framework-res/framework-res.apk")
        .redirectErrorStream(true).start();
    Matcher km = Pattern.compile(":attr/([A-Za-z0-9_]+):").matcher(new String(dump.getInputStream().readAllBytes()));
    while (km.find()) known.add(km.group(1));
    dump.waitFor();
    // If aapt still rejects attributes as already defined, their names join known and the package
    // is rebuilt. It throws when a failure adds no new name, or when the fifth attempt (tries = 4)
    // fails.
    for (int tries = 0; ; tries++) {
      String failed = writeExtPackage(dir, androidAll, known);
      if (failed.isEmpty()) break;
      Matcher dm = Pattern.compile("Attribute \"(\\w+)\" has already been defined").matcher(failed);
      int before = known.size();
      while (dm.find()) known.add(dm.group(1));
      if (known.size() == before || tries > 3) throw new IllegalStateException(failed);
    }
    return target.resolve("android/android-ext.apk");
  }

  // Writes and packages the extra android package; returns aapt's output when it fails, else "".
  static String writeExtPackage(Path dir, Path androidAll, Set<String> known) throws Exception {
    // javap -constants prints each field of android.R$attr in android-all together with its int
    // value.
    Process javap = new ProcessBuilder("javap", "-constants", "-cp", androidAll.toString(), "android.R$attr")
        .redirectErrorStream(true).start();
    String out = new String(javap.getInputStream().readAllBytes());
    javap.waitFor();
    StringBuilder attrs = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    Matcher am = Pattern.compile("public static final int (\\w+) = (-?\\d+);").matcher(out);
    while (am.find()) {
      // Each attribute not in known gets an <attr> entry and a <public> entry that pins its id to
      // android-all's value: 16843009 gives id="0x01010101". %08x prints a negative int as its
      // two's-complement bits.
      if (known.contains(am.group(1))) continue;
      attrs.append("  <attr name=\"").append(am.group(1)).append("\"/>\n");
      pub.append("  <public type=\"attr\" name=\"").append(am.group(1)).append("\" id=\"0x")
          .append(String.format("%08x", Integer.parseInt(am.group(2)))).append("\"/>\n");
    }
    Files.write(dir.resolve("res/values/attrs.xml"), (attrs + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("res/values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    // The package is named android, so libraries' android:attr references can resolve to it as
    // well as to framework-res.
    Files.write(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n".getBytes());
    Path apk = target.resolve("android/android-ext.apk");
    Process p = new ProcessBuilder("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-F", apk.toString()).redirectErrorStream(true).start();
    String log = new String(p.getInputStream().readAllBytes());
    // The exit code decides success. The log is returned only on failure, for androidExtApk to
    // scan.
    return p.waitFor() == 0 ? "" : log;
  }

  static void runAapt(List<Path> aars, Path manifest, Path ext) throws Exception {
    // R in the namespace; the manifest (and resource table) package is the application id.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--custom-package", namespace, "-M", manifest.toString()));
    // -m puts R.java in a package directory under -J. --auto-add-overlay lets later -S directories
    // add resources absent from earlier ones. aapt gives the first -S directory holding a resource
    // precedence, so the app's res, listed before the libraries', overrides theirs.
    if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
    Set<String> extra = new TreeSet<>();
    for (Path aar : aars) {
      if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
      if (Files.exists(aar.resolve("R.txt")) && Files.exists(aar.resolve("AndroidManifest.xml")))
        Optional.ofNullable(packageOf(read(aar.resolve("AndroidManifest.xml")))).ifPresent(extra::add);
    }
    if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
    Path gen = target.resolve("generated-sources/r");
    // gen is wiped so that R.java files from an earlier run do not stay.
    deleteTree(gen);
    Files.createDirectories(gen);
    cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-I", ext.toString(),
        "-J", gen.toString(), "-F", target.resolve("android/resources.ap_").toString()));
    String appPkg = namespace;
    extra.remove(appPkg);
    run(cmd);
    // Library R classes are written only after aapt, from the app R.java it generated.
    writeLibraryRs(aars, gen, appPkg);
  }

  static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{");
  /**
   * Matches int and int[] fields; [^;]+ spans the braces and line breaks of an int[] initializer.
   */
  static final Pattern R_FIELD = Pattern.compile("public static final int(\\[\\])? (\\w+)\\s*=\\s*([^;]+);");

  // Each library's R class holds the symbols of its R.txt with the app's final values (as the Android build does),
  // instead of aapt's --extra-packages copy of every resource per package.
  static void writeLibraryRs(List<Path> aars, Path gen, String appPkg) throws IOException {
    Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
    // Block comments are removed first, so only declarations are left to match.
    String src = read(appR).replaceAll("(?s)/\\*.*?\\*/", "");
    Map<String, Map<String, String>> fields = new HashMap<>();
    StringBuilder slim = new StringBuilder("package " + appPkg + ";\n\npublic final class R {\n");
    Matcher c = R_CLASS.matcher(src);
    List<int[]> spans = new ArrayList<>();
    List<String> types = new ArrayList<>();
    // Each inner class's fields are searched from just after its opening brace up to the next
    // class header, or to the end of the file.
    while (c.find()) { spans.add(new int[] {c.end()}); types.add(c.group(1)); }
    for (int i = 0; i < types.size(); i++) {
      int end = i + 1 < types.size() ? spans.get(i + 1)[0] : src.length();
      Map<String, String> byName = fields.computeIfAbsent(types.get(i), k -> new LinkedHashMap<>());
      // Whitespace, including an array's line breaks, is collapsed so that each declaration fits
      // one line. A later field with the same name replaces the earlier one.
      Matcher f = R_FIELD.matcher(src.substring(spans.get(i)[0], end));
      while (f.find()) byName.put(f.group(2), f.group().replaceAll("\\s+", " "));
    }
    for (Map.Entry<String, Map<String, String>> t : fields.entrySet()) {
      slim.append("  public static final class ").append(t.getKey()).append(" {\n");
      for (String d : t.getValue().values()) slim.append("    ").append(d).append('\n');
      slim.append("  }\n");
    }
    // The app R.java is rewritten without comments, with inner classes in HashMap order.
    Files.write(appR, (slim + "}\n").getBytes(StandardCharsets.UTF_8));
    // done starts with the app package, so a library sharing that package cannot overwrite the app
    // R. A package declared by two libraries is written once, by the first.
    Set<String> done = new HashSet<>(List.of(appPkg));
    for (Path aar : aars) {
      Path rtxt = aar.resolve("R.txt"), mf = aar.resolve("AndroidManifest.xml");
      if (!Files.exists(rtxt) || !Files.exists(mf)) continue;
      String pkg = packageOf(read(mf));
      if (pkg == null || !done.add(pkg)) continue;
      Map<String, List<String>> byType = new TreeMap<>();
      for (String line : Files.readAllLines(rtxt)) {
        // A line such as "int drawable icon 0x7f080001" splits into kind, type and name. The
        // declaration with that type and name is copied from the app R, so the library sees the
        // app's final value. A symbol the app R lacks is dropped.
        String[] parts = line.trim().split("\\s+");
        if (parts.length < 3) continue;
        String decl = fields.getOrDefault(parts[1], Map.of()).get(parts[2]);
        if (decl != null) byType.computeIfAbsent(parts[1], k -> new ArrayList<>()).add(decl);
      }
      StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
      // Types are sorted by the TreeMap; fields keep R.txt order.
      for (Map.Entry<String, List<String>> t : byType.entrySet()) {
        r.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String d : t.getValue()) r.append("    ").append(d).append('\n');
        r.append("  }\n");
      }
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.write(out, (r + "}\n").getBytes(StandardCharsets.UTF_8));
    }
  }

  static void run(List<String> cmd) throws Exception {
    // inheritIO shows aapt's output in the build log. A non-zero exit throws, naming the first
    // three command words, e.g. "aapt package -f".
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 3)));
  }
}
