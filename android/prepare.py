#!/usr/bin/env python3
"""Prepares the Android side of the build before `mvn test`:
fetches the AARs listed below, unpacks them to target/aars/<group>.<artifact>/, joins their classes
in target/aars/classes.jar (the pom puts it on the class path), copies their res/ to target/res/ with the
rewrites Debian's aapt 10 needs, and runs aapt to make R (target/generated-sources/r) and the
resource APK that Robolectric loads (target/resources.ap_), with attributes moved to type 3 as the
first commit's androidx/cardview/R.java has them."""
import os, re, shutil, struct, subprocess, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
REPO = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
AAPT = 'http://schemas.android.com/aapt'
# androidx.cardview.R is the first commit's src/main/java/androidx/cardview/R.java: no second one is made
OWN_R = {'androidx.cardview'}


# the Android libraries (AARs) the app uses, dependents before their dependencies
AARS = """com.google.android.material:material:1.4.0
androidx.appcompat:appcompat:1.3.1
androidx.appcompat:appcompat-resources:1.3.1
androidx.navigation:navigation-common:2.3.5
androidx.navigation:navigation-runtime:2.3.5
androidx.navigation:navigation-fragment:2.3.5
androidx.navigation:navigation-ui:2.3.5
androidx.fragment:fragment:1.3.6
androidx.activity:activity:1.2.4
androidx.recyclerview:recyclerview:1.2.1
androidx.cardview:cardview:1.0.0
androidx.multidex:multidex:2.0.1
androidx.constraintlayout:constraintlayout:2.0.1
androidx.coordinatorlayout:coordinatorlayout:1.1.0
androidx.viewpager2:viewpager2:1.0.0
androidx.viewpager:viewpager:1.0.0
androidx.transition:transition:1.3.0
androidx.drawerlayout:drawerlayout:1.1.1
androidx.customview:customview:1.1.0
androidx.lifecycle:lifecycle-runtime:2.3.1
androidx.lifecycle:lifecycle-viewmodel:2.3.1
androidx.lifecycle:lifecycle-livedata-core:2.3.1
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.3.1
androidx.lifecycle:lifecycle-livedata:2.0.0
androidx.savedstate:savedstate:1.1.0
androidx.arch.core:core-runtime:2.1.0
androidx.core:core:1.6.0
androidx.annotation:annotation-experimental:1.1.0
androidx.vectordrawable:vectordrawable:1.1.0
androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1
androidx.loader:loader:1.0.0
androidx.cursoradapter:cursoradapter:1.0.0
androidx.interpolator:interpolator:1.0.0
androidx.localbroadcastmanager:localbroadcastmanager:1.0.0
androidx.print:print:1.0.0
androidx.documentfile:documentfile:1.0.0
androidx.legacy:legacy-support-core-utils:1.0.0
androidx.exifinterface:exifinterface:1.0.0
androidx.dynamicanimation:dynamicanimation:1.0.0
androidx.tracing:tracing:1.0.0
com.github.bumptech.glide:glide:4.11.0
com.github.bumptech.glide:gifdecoder:4.11.0
cn.jzvd:jiaozivideoplayer:7.4.2
com.akexorcist:RoundCornerProgressBar:2.0.3
com.daimajia.numberprogressbar:library:1.4
com.daimajia.androidanimations:library:2.4
com.daimajia.easing:library:2.4
androidx.test:monitor:1.7.2"""


def aars():
    return [line.split(':') for line in AARS.split()]


def fetch():
    """Asks Maven for each AAR alone: AAR POMs name their dependencies as jars, which fails."""
    deps = ''.join('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type>'
                   '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
                   '</dependency>' % tuple(a) for a in aars())
    pom = os.path.join(TARGET, 'aars.pom')
    os.makedirs(TARGET, exist_ok=True)
    with open(pom, 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>aars</artifactId>'
                '<version>1</version><packaging>pom</packaging><dependencies>%s</dependencies></project>' % deps)
    subprocess.run(['mvn', '-q', '-f', pom, 'dependency:resolve'], check=True)


def join_classes(folders):
    with zipfile.ZipFile(os.path.join(TARGET, 'aars', 'classes.jar'), 'w') as out:
        names = set()
        for folder in folders:
            with zipfile.ZipFile(os.path.join(folder, 'classes.jar')) as jar:
                for entry in jar.infolist():
                    if entry.filename not in names and not entry.filename.startswith('META-INF/'):
                        names.add(entry.filename)
                        out.writestr(entry, jar.read(entry))


def unpack(g, a, v):
    out = os.path.join(TARGET, 'aars', g + '.' + a)
    if not os.path.isfile(os.path.join(out, 'classes.jar')):
        path = os.path.join(REPO, g.replace('.', '/'), a, v, '%s-%s.aar' % (a, v))
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
    return out


def extract_inline(path, res):
    """Moves each inline <aapt:attr> part of a drawable to a file of its own."""
    for prefix, uri in (('android', ANDROID), ('aapt', AAPT), ('app', 'http://schemas.android.com/apk/res-auto')):
        ET.register_namespace(prefix, uri)
    tree = ET.parse(path)
    base = os.path.splitext(os.path.basename(path))[0]
    count = 0
    for parent in list(tree.iter()):
        for child in list(parent):
            if child.tag != '{%s}attr' % AAPT:
                continue
            part = list(child)[0]
            tag = part.tag.split('}')[-1]
            folder = {'objectAnimator': 'animator', 'set': 'animator', 'pathInterpolator': 'interpolator'}.get(tag, 'drawable')
            name = '%s_part%d' % (base, count)
            count += 1
            os.makedirs(os.path.join(res, folder), exist_ok=True)
            ET.ElementTree(part).write(os.path.join(res, folder, name + '.xml'), encoding='utf-8', xml_declaration=True)
            attr = child.get('name').replace('android:', '{%s}' % ANDROID)
            parent.set(attr, '@%s/%s' % (folder, name))
            parent.remove(child)
    tree.write(path, encoding='utf-8', xml_declaration=True)


def copy_res(src, dst):
    if os.path.exists(dst):
        shutil.rmtree(dst)
    shutil.copytree(src, dst)
    for folder in os.listdir(dst):
        for name in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            new = text
            if folder.startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
                new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)
            if 'aapt:attr' in new:
                extract_inline(path, dst)


def swap(ident, a, b):
    """The id with resource types a and b of the app's package (0x7f) swapped."""
    if ident >> 24 == 0x7f and (ident >> 16) & 0xff in (a, b):
        return ident & 0xff00ffff | (b if (ident >> 16) & 0xff == a else a) << 16
    return ident


def swap_value(data, at, a, b):
    """Swaps the types of a Res_value at `at` that refers to a resource (reference or attribute)."""
    if data[at + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into('<I', data, at + 4, swap(struct.unpack_from('<I', data, at + 4)[0], a, b))


def swap_table(data, a, b):
    """Swaps resource types a and b in resources.arsc: type names, type chunks and every reference."""
    package = 12 + struct.unpack_from('<I', data, 16)[0]  # after the table header and its string pool
    header = struct.unpack_from('<H', data, package + 2)[0]
    types = package + struct.unpack_from('<I', data, package + 268)[0]
    offsets = types + struct.unpack_from('<H', data, types + 2)[0]
    first, second = struct.unpack_from('<I', data, offsets + 4 * (a - 1))[0], struct.unpack_from('<I', data, offsets + 4 * (b - 1))[0]
    struct.pack_into('<I', data, offsets + 4 * (a - 1), second)
    struct.pack_into('<I', data, offsets + 4 * (b - 1), first)
    at, end = package + header, package + struct.unpack_from('<I', data, package + 4)[0]
    while at < end:
        kind, size_of_header, size = struct.unpack_from('<HHI', data, at)
        if kind in (0x0201, 0x0202) and data[at + 8] in (a, b):
            data[at + 8] = b if data[at + 8] == a else a
        if kind == 0x0201:
            count, start = struct.unpack_from('<II', data, at + 12)
            for i in range(count):
                offset = struct.unpack_from('<I', data, at + size_of_header + 4 * i)[0]
                if offset == 0xffffffff:
                    continue
                entry = at + start + offset
                entry_size, flags = struct.unpack_from('<HH', data, entry)
                if flags & 1:
                    parent, maps = struct.unpack_from('<II', data, entry + 8)
                    struct.pack_into('<I', data, entry + 8, swap(parent, a, b))
                    for m in range(entry + entry_size, entry + entry_size + 12 * maps, 12):
                        struct.pack_into('<I', data, m, swap(struct.unpack_from('<I', data, m)[0], a, b))
                        swap_value(data, m + 4, a, b)
                else:
                    swap_value(data, entry + entry_size, a, b)
        at += size


def swap_xml(data, a, b):
    """Swaps resource types a and b in a compiled XML file: its resource map and attribute values."""
    at = struct.unpack_from('<H', data, 2)[0]
    while at < len(data):
        kind, size_of_header, size = struct.unpack_from('<HHI', data, at)
        if kind == 0x0180:
            for i in range(at + 8, at + size, 4):
                struct.pack_into('<I', data, i, swap(struct.unpack_from('<I', data, i)[0], a, b))
        elif kind == 0x0102:
            start, attr_size, count = struct.unpack_from('<HHH', data, at + size_of_header + 8)
            for i in range(count):
                swap_value(data, at + size_of_header + start + attr_size * i + 12, a, b)
        at += size


def swap_types(apk, gen, a, b):
    """aapt 10 must give attributes type 1; the first commit's cardview R has them as type 3: swaps the two."""
    with zipfile.ZipFile(apk) as z:
        entries = [(info, bytearray(z.read(info))) for info in z.infolist()]
    with zipfile.ZipFile(apk, 'w') as z:
        for info, data in entries:
            if info.filename == 'resources.arsc':
                swap_table(data, a, b)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                swap_xml(data, a, b)
            z.writestr(info, bytes(data))
    pattern = re.compile(r'0x7f0(%d|%d)([0-9a-f]{4})' % (a, b))
    for folder, _, names in os.walk(gen):
        for name in names:
            path = os.path.join(folder, name)
            text = open(path).read()
            open(path, 'w').write(pattern.sub(lambda m: '0x7f0%d%s' % (b if m.group(1) == str(a) else a, m.group(2)), text))


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest).read()).group(1)


def main():
    fetch()
    res_dirs, packages, folders = [os.path.join(ROOT, 'src', 'main', 'res')], [], []
    for g, a, v in aars():
        out = unpack(g, a, v)
        folders.append(out)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(TARGET, 'res', g + '.' + a)
            copy_res(res, dst)
            res_dirs.append(dst)
            pkg = package_of(os.path.join(out, 'AndroidManifest.xml'))
            if pkg not in OWN_R:
                packages.append(pkg)
    join_classes(folders)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    if os.path.exists(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    os.makedirs(os.path.join(TARGET, 'assets'), exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'),
            '--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    swap_types(os.path.join(TARGET, 'resources.ap_'), gen, 1, 3)


if __name__ == '__main__':
    main()
