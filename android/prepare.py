#!/usr/bin/env python3
"""Prepares the Android side of the build before `mvn test`:
fetches the AARs listed in android/aars.xml, unpacks them to target/aars/<group>.<artifact>/
(the pom puts each classes.jar on the class path), copies their res/ to target/res/ with the
rewrites Debian's aapt 10 needs, and runs aapt to make R (target/generated-sources/r) and the
resource APK that Robolectric loads (target/resources.ap_)."""
import os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
REPO = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
AAPT = 'http://schemas.android.com/aapt'
# androidx.cardview.R is the first commit's src/main/java/androidx/cardview/R.java: no second one is made
OWN_R = {'androidx.cardview'}


def aars():
    text = open(os.path.join(ROOT, 'android', 'aars.xml')).read()
    return re.findall(r'<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([^<]+)</version><type>aar</type>', text)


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


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest).read()).group(1)


def main():
    subprocess.run(['mvn', '-q', '-f', os.path.join(ROOT, 'android', 'aars.xml'), 'dependency:resolve'], check=True)
    res_dirs, packages = [os.path.join(ROOT, 'src', 'main', 'res')], []
    for g, a, v in aars():
        out = unpack(g, a, v)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(TARGET, 'res', g + '.' + a)
            copy_res(res, dst)
            res_dirs.append(dst)
            pkg = package_of(os.path.join(out, 'AndroidManifest.xml'))
            if pkg not in OWN_R:
                packages.append(pkg)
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


if __name__ == '__main__':
    main()
