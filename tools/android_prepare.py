#!/usr/bin/env python3
"""Build steps: what the Android Gradle plugin would do, with Debian's aapt.

`libs` (module android-libs): merges the classes.jar (and libs/*.jar) of every AAR that maven-dependency-plugin
   copied into android-libs/target/aars into android-libs/target/classes, and copies the AARs' res/ with the small
   rewrites aapt v1 needs into android-libs/target/res/<aar>.
`app waiting|all` (module app): runs aapt over src/main/res and the AARs' res against Debian's framework-res.apk:
   R.java for the app and each package whose R the code imports (app/target/generated-sources/r) and the resources
   apk that Robolectric reads (test_config.properties); then mirrors src/main/java and stubs/ into
   app/target/sources-in, less what build/waiting.txt lists ("waiting"), or all of it ("all"), so that neither
   javac's -sourcepath nor kotlinc sees a waiting file.
`kotlin` (module app, before javac): compiles the Kotlin of app/target/sources-in with the embeddable compiler and
   the parcelize plugin (the kotlin-maven-plugin's compiler can't load that plugin) into app/target/classes, against
   the classpath that maven-dependency-plugin wrote to app/target/classpath.txt.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'app/target')
LIBS = os.path.join(ROOT, 'android-libs/target')
AARS = os.path.join(LIBS, 'aars')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
GEN_R = os.path.join(TARGET, 'generated-sources/r')
APK = os.path.join(TARGET, 'resources.ap_')
# packages whose R the code imports and the first commit does not hold
R_PACKAGES = ['com.selvorix.base.common', 'com.selvorix.base.components', 'com.selvorix.base.gateway', 'com.selvorix.pos.exporters', 'com.selvorix.pos.fiscalization',
              'com.selvorix.components.core']


def stale(out, inputs):
    if not os.path.exists(out):
        return True
    t = os.path.getmtime(out)
    return any(os.path.getmtime(i) > t for i in inputs)


def aar_files():
    return sorted(os.path.join(AARS, f) for f in os.listdir(AARS) if f.endswith('.aar'))


def merge_classes(aars):
    out = os.path.join(LIBS, 'classes')
    stamp = os.path.join(LIBS, 'classes.merged')
    listing = ''.join('%s %d\n' % (os.path.basename(a), os.path.getsize(a)) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == listing:
        return
    seen = set()
    shutil.rmtree(out, ignore_errors=True)
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
            for j in jars:
                with zipfile.ZipFile(z.open(j)) as cj:
                    for e in cj.infolist():
                        if e.is_dir() or e.filename in seen or e.filename.startswith('META-INF/'):
                            continue
                        seen.add(e.filename)
                        cj.extract(e, out)
    with open(stamp, 'w') as f:
        f.write(listing)


QUALIFIER_API = re.compile(r'-v(\d+)$')


def rewrite_value_xml(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def android_attr(m):
        return re.sub(r'\s+format="[^"]*"', '', m.group(0)) if 'name="android:' in m.group(0) else m.group(0)

    def styleable(m):
        return re.sub(r'<attr\b[^>]*>', android_attr, m.group(0))
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)

    def percent(m):
        return '<item name="%s" type="dimen" format="fraction">%s%%</item>' % (m.group(1), m.group(2))
    return re.sub(r'<dimen\s+name="([^"]+)">\s*([0-9.]+)%\s*</dimen>', percent, text)


def extract_res(aars):
    """The AARs' res/ as aapt v1 reads it, in LIBS/res/<aar>/ with the AAR's package in LIBS/res/<aar>.package."""
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(LIBS, 'res', name)
        stamp = dest + '.package'
        with zipfile.ZipFile(aar) as z:
            pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
            has_res = any(n.startswith('res/') and not n.endswith('/') for n in z.namelist())
            if has_res and stale(stamp, [aar]):
                shutil.rmtree(dest, ignore_errors=True)
                for n in z.namelist():
                    if not n.startswith('res/') or n.endswith('/'):
                        continue
                    folder = n.split('/')[1]
                    api = QUALIFIER_API.search(folder)
                    if api and int(api.group(1)) > 29:
                        continue
                    data = z.read(n)
                    if n.endswith('.xml'):
                        text = data.decode('utf-8')
                        if folder.startswith('values'):
                            text = rewrite_value_xml(text)
                        else:
                            text = text.replace('"@id/', '"@+id/')
                        data = text.encode('utf-8')
                    path = os.path.join(dest, n[4:])
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(data)
                with open(stamp, 'w') as f:
                    f.write(pkg)


def library_res():
    res = os.path.join(LIBS, 'res')
    return [(os.path.join(res, f[:-8]), open(os.path.join(res, f)).read()) for f in sorted(os.listdir(res))
            if f.endswith('.package')]


def run_aapt(lib_res):
    if not os.path.exists(MANIFEST):
        return
    own_r = {p for p in committed_r_packages()}
    packages = [p for p in R_PACKAGES + [pkg for _, pkg in lib_res] if p not in own_r]
    packages = sorted(set(packages) - {'com.selvorix.pos'})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', GEN_R,
           '-M', MANIFEST, '-I', FRAMEWORK, '-F', APK, '--extra-packages', ':'.join(packages)]
    if os.path.isdir(RES):
        cmd += ['-S', RES]
    for d, _ in lib_res:
        cmd += ['-S', d]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    shutil.rmtree(GEN_R, ignore_errors=True)
    os.makedirs(GEN_R)
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')


def committed_r_packages():
    for base in ('src/main/java', 'stubs'):
        top = os.path.join(ROOT, base)
        for d, _, files in os.walk(top):
            if 'R.java' in files:
                yield os.path.relpath(d, top).replace(os.sep, '.')


def write_test_config():
    path = os.path.join(TARGET, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % APK)
        f.write('android_merged_assets=%s\n' % ASSETS)
        f.write('android_custom_package=com.selvorix.pos\n')


def waiting_list():
    path = os.path.join(ROOT, 'build/waiting.txt')
    if not os.path.exists(path):
        return set()
    return {l.strip() for l in open(path) if l.strip() and not l.startswith('#')}


def mirror_sources(mode):
    dest = os.path.join(TARGET, 'sources-in')
    waiting = waiting_list() if mode == 'waiting' else set()
    shutil.rmtree(dest, ignore_errors=True)
    for base in ('src/main/java', 'stubs'):
        top = os.path.join(ROOT, base)
        for d, _, files in os.walk(top):
            for f in files:
                if not f.endswith(('.java', '.kt')):
                    continue
                src = os.path.join(d, f)
                rel = os.path.relpath(src, ROOT)
                if rel in waiting:
                    continue
                link = os.path.join(dest, os.path.relpath(src, top))
                os.makedirs(os.path.dirname(link), exist_ok=True)
                os.symlink(src, link)


def compile_kotlin():
    cp = open(os.path.join(TARGET, 'classpath.txt')).read().strip()
    parcelize = [j for j in cp.split(os.pathsep) if os.path.basename(j).startswith('kotlin-parcelize-compiler-')]
    out = os.path.join(TARGET, 'classes')
    os.makedirs(out, exist_ok=True)
    r = subprocess.run(['java', '-Xmx3g', '-cp', cp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn',
                        '-Xsuppress-version-warnings', '-no-stdlib', '-no-reflect', '-jvm-target', '17',
                        '-Xplugin=' + parcelize[0], '-cp', cp, '-d', out, os.path.join(TARGET, 'sources-in'), GEN_R])
    if r.returncode != 0:
        sys.exit(r.returncode)


def main():
    if sys.argv[1] == 'kotlin':
        compile_kotlin()
    elif sys.argv[1] == 'libs':
        aars = aar_files()
        merge_classes(aars)
        extract_res(aars)
    else:
        run_aapt(library_res())
        write_test_config()
        mirror_sources(sys.argv[2])


if __name__ == '__main__':
    main()
