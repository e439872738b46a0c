#!/usr/bin/env python3
"""Android resource step for a Maven build (aapt v1 + API-29 framework-res, no Android SDK).

usage: aar_res.py classes <aar list file> <dest dir>   (module "aars": AAR classes -> its target/classes)
       aar_res.py resources <basedir> <app.package> <framework-res.apk> [<src/main dir>]   (module "app";
                 output goes to <basedir>/target, res/ and AndroidManifest.xml are read from <src/main dir>, default <basedir>/src/main)
 (aar list files are written by dependency:build-classpath: AAR paths in the local repo, ':'-separated)
 1. classes: unpacks classes.jar (+ libs/*.jar) of every listed AAR into <dest dir>
    resources: the same for the test-scope AARs (target/aars-test.txt) into target/test-classes
 2. copies each AAR's res/ to target/aar-res/<aar>/ and patches what aapt v1 / API 29 cannot read:
    drops -v30+ dirs, removes references to framework attrs/resources that API 29 lacks
    (android:lStar ...), expands <macro>s, rewrites a few aapt2-only spellings
 3. aapt package -> target/resources.apk (+ R.java for the app and every AAR package with resources)
 4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
"""
import io, os, re, shutil, subprocess, sys, zipfile

def unzip_classes(z, dest):
    for jar in [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
        with zipfile.ZipFile(io.BytesIO(z.read(jar))) as j:
            j.extractall(dest, [m for m in j.namelist() if not m.startswith('META-INF/MANIFEST')])

def aars(list_file):
    return sorted(p for p in open(list_file).read().strip().split(os.pathsep) if p)

if sys.argv[1] == 'classes':
    shutil.rmtree(sys.argv[3], ignore_errors=True)  # no stale classes after a version change
    for aar in aars(sys.argv[2]):
        unzip_classes(zipfile.ZipFile(aar), sys.argv[3])
    sys.exit(0)
base, pkg, fw = sys.argv[2:5]
MAIN = sys.argv[5] if len(sys.argv) > 5 else f'{base}/src/main'
T = os.path.join(base, 'target')
RES_OUT, ASSETS, GEN = f'{T}/aar-res', f'{T}/merged-assets', f'{T}/generated-sources/r'
for d in (RES_OUT, ASSETS, GEN):
    shutil.rmtree(d, ignore_errors=True); os.makedirs(d)

# public resources of the API-29 framework: "attr/lStar" style keys
dump = subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True, check=True).stdout
FW = {f'{t}/{n}' for t, n, fl in re.findall(r'spec resource 0x\w+ android:(\w+)/(\S+): flags=0x(\w+)', dump)
      if int(fl, 16) & 0x40000000}
REF = re.compile(r'([@?])\*?android:(?:(\w+)/)?([\w.]+)')
stats = {'dropped-dirs': 0, 'removed': 0, 'macros': 0}

def bad_ref(text):  # a reference to a framework resource API 29 does not have
    return any(f"{t or ('attr' if at == '?' else 'style')}/{n}" not in FW for at, t, n in REF.findall(text))

def bad_attr(name):  # android:xyz attribute name unknown to API 29
    return name.startswith('android:') and 'attr/' + name[8:] not in FW

def patch_values(text, macros):
    text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'\s*<macro [^>]*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<id name="(\w+)"\s*(/>|></id>)', r'<item type="id" name="\1"/>', text)  # aapt2 shorthand
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)  # no re-typing framework attrs
    text = re.sub(r'<dimen name="(\w+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    def leaf(m):  # <item name=..>value</item> | <attr name=../> | <enum ...>
        name = re.search(r'name="([^"]+)"', m.group(0))
        if (name and bad_attr(name.group(1))) or bad_ref(m.group(0)):
            stats['removed'] += 1; return ''
        return m.group(0)
    return re.sub(r'<(item|attr)\b[^>]*?(/>|>[^<]*</\1>)', leaf, text)

def patch_xml(text, macros):
    text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = text.replace('"@id/', '"@+id/')  # aapt v1 cannot forward-reference an id
    def attr(m):
        if bad_attr(m.group(1)) or bad_ref(m.group(2)):
            stats['removed'] += 1; return ''
        return m.group(0)
    return re.sub(r'\s([\w:]+)="([^"]*)"', attr, text)

libs, r_txts = [], []  # (res dir, package), (package, R.txt)
for aar in aars(f'{T}/aars-test.txt'):
    unzip_classes(zipfile.ZipFile(aar), f'{T}/test-classes')
for i, aar in enumerate(aars(f'{T}/aars-main.txt')):
    z = zipfile.ZipFile(aar)
    names = z.namelist()
    for n in names:
        if n.startswith('assets/') and not n.endswith('/'):
            os.makedirs(os.path.dirname(os.path.join(ASSETS, n[7:])), exist_ok=True)
            with open(os.path.join(ASSETS, n[7:]), 'wb') as f:
                f.write(z.read(n))
    rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
    resfiles = [n for n in names if n.startswith('res/') and not n.endswith('/')]
    if not rtxt.strip() and not resfiles:
        continue
    lib_pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
    resdir = os.path.join(RES_OUT, f'{i:02d}-' + os.path.basename(aar)[:-4], 'res')
    vals = [z.read(n).decode('utf-8') for n in resfiles if n.startswith('res/values')]
    macros = dict(re.findall(r'<macro name="(\w+)">([^<]*)</macro>', ''.join(vals)))
    for _ in range(5):  # macros may reference macros
        macros = {k: re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], v) for k, v in macros.items()}
    stats['macros'] += len(macros)
    for n in resfiles:
        qual = n.split('/')[1]
        v = re.search(r'-v(\d+)$', qual)
        if v and int(v.group(1)) > 29:
            stats['dropped-dirs'] += 1; continue
        out = os.path.join(resdir, n[4:]); os.makedirs(os.path.dirname(out), exist_ok=True)
        data = z.read(n)
        if n.endswith('.xml'):
            text = data.decode('utf-8')
            text = patch_values(text, macros) if qual.startswith('values') else patch_xml(text, macros)
            data = text.encode('utf-8')
        with open(out, 'wb') as f:
            f.write(data)
    libs.append((resdir if os.path.isdir(resdir) else None, lib_pkg))
    if rtxt.strip():
        r_txts.append((lib_pkg, rtxt))

app_res = f'{MAIN}/res'
if os.path.isdir(f'{MAIN}/assets'):  # the app's own assets win over the libraries'
    shutil.copytree(f'{MAIN}/assets', ASSETS, dirs_exist_ok=True)
cmd = ['aapt', 'package', '-f', '--no-crunch', '--auto-add-overlay', '--no-version-vectors',
       '-M', f'{MAIN}/AndroidManifest.xml', '-I', fw, '-S', app_res] + \
      [a for r, _ in libs if r for a in ('-S', r)] + \
      ['-A', ASSETS, '-m', '-J', GEN, '--output-text-symbols', T, '-F', f'{T}/resources.apk']
subprocess.run(cmd, check=True)

# R classes of the libraries: only the symbols of each library's own R.txt, with the app's final ids
final = {}
for line in open(f'{T}/R.txt'):
    jt, typ, name, val = line.rstrip('\n').split(' ', 3)
    final[typ, name] = val
missing = set()
for lib_pkg, rtxt in sorted({p: r for p, r in r_txts if p != pkg}.items()):
    types = {}
    for line in rtxt.splitlines():
        if not line.strip():
            continue
        jt, typ, name, _ = line.split(' ', 3)
        val = final.get((typ, name)) or final.get((typ, name.replace('_android_', '_')))  # stripped android:lStar
        if val is None:
            missing.add(f'{typ}/{name}'); val = '{ }' if jt == 'int[]' else '0'
        types.setdefault(typ, []).append(f'    public static final {jt} {name} = {val};')
    d = os.path.join(GEN, *lib_pkg.split('.')); os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write(f'package {lib_pkg};\npublic final class R {{\n' + ''.join(
            f'  public static final class {t} {{\n' + '\n'.join(v) + '\n  }\n' for t, v in types.items()) + '}\n')
if missing:
    print(f'aar_res: {len(missing)} library R symbols have no resource any more (value 0), e.g.', *sorted(missing)[:3])

cfg = f'{T}/test-classes/com/android/tools'
os.makedirs(cfg, exist_ok=True)
with open(f'{cfg}/test_config.properties', 'w') as f:
    f.write(f'android_resource_apk={T}/resources.apk\nandroid_merged_manifest={MAIN}/AndroidManifest.xml\n'
            f'android_merged_assets={ASSETS}\nandroid_custom_package={pkg}\n')
print(f'aar_res: {len(libs)} AARs with resources, R for {len({p for p, _ in r_txts} | {pkg})} packages, patches: {stats}')
