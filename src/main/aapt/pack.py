#!/usr/bin/env python3
"""Packs the app's manifest, res/ and assets/ with Debian's aapt into a resources apk for Robolectric,
and writes Robolectric's com/android/tools/test_config.properties pointing at it.

aapt (v1) always numbers the attr type first, while the committed R.java numbers drawable, id, layout,
mipmap, string, style and xml from 1: so the packed table's types are renumbered to R.java's numbers
(type names, type chunks and every reference in the table and the compiled XML files), and each
resource's id is then checked against R.java. Usage: pack.py BASEDIR OUTDIR TEST_CLASSES_DIR
"""
import os
import re
import struct
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def r_ids(path):
    """{(type, name): id} from an R.java."""
    ids, typ = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m and m.group(1) != 'R':
            typ = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m:
            ids[(typ, m.group(1))] = int(m.group(2), 16)
    return ids


def pool_segments(data, start):
    """The raw encoded strings of the string pool chunk at start, and its header fields."""
    _, header_size, size, count, styles, flags, strings_start, styles_start = struct.unpack_from('<HHIIIIII', data, start)
    offsets = list(struct.unpack_from('<%dI' % count, data, start + header_size))
    end = (styles_start if styles else size) - strings_start
    bounds = sorted(set(offsets)) + [end]
    segments = [data[start + strings_start + o:start + strings_start + bounds[bounds.index(o) + 1]] for o in offsets]
    return segments, header_size, strings_start


def decode(segment, flags_utf8):
    if flags_utf8:
        n = 2 if segment[0] & 0x80 else 1
        m = 2 if segment[n] & 0x80 else 1
        length = ((segment[n] & 0x7f) << 8 | segment[n + 1]) if m == 2 else segment[n]
        return segment[n + m:n + m + length].decode('utf-8')
    length = struct.unpack_from('<H', segment)[0]
    return segment[2:2 + 2 * length].decode('utf-16-le')


def renumber(arsc, want):
    """arsc with its package's types numbered as want {name: type id}; returns it and {old: new}."""
    data = bytearray(arsc)
    header_size = struct.unpack_from('<H', data, 2)[0]
    pkg = header_size + struct.unpack_from('<I', data, header_size + 4)[0]  # after the global string pool
    assert struct.unpack_from('<H', data, pkg)[0] == 0x0200
    type_strings = pkg + struct.unpack_from('<I', data, pkg + 268)[0]
    flags = struct.unpack_from('<I', data, type_strings + 16)[0]
    segments, pool_header, strings_start = pool_segments(data, type_strings)
    names = [decode(s, flags & 0x100) for s in segments]
    free = iter(i for i in range(1, len(names) + 1) if i not in want.values())
    new_id = {old + 1: want[name] if name in want else next(free) for old, name in enumerate(names)}
    order = sorted(range(len(names)), key=lambda i: new_id[i + 1])
    offsets, blob = [], b''
    for i in order:
        offsets.append(len(blob))
        blob += segments[i]
    struct.pack_into('<%dI' % len(offsets), data, type_strings + pool_header, *offsets)
    data[type_strings + strings_start:type_strings + strings_start + len(blob)] = blob
    # Type spec (0x0202) and type (0x0201) chunks carry their type id in byte 8.
    pos = pkg + struct.unpack_from('<H', data, pkg + 2)[0]
    pkg_end = pkg + struct.unpack_from('<I', data, pkg + 4)[0]
    while pos < pkg_end:
        kind, _, size = struct.unpack_from('<HHI', data, pos)
        if kind in (0x0201, 0x0202):
            data[pos + 8] = new_id[data[pos + 8]]
        pos += size
    return bytes(relink(data, new_id, type_strings + strings_start + len(blob))), new_id


def relink(data, new_id, skip_to=0):
    """Every aligned word that is an app resource id (0x7fTTEEEE) takes its type's new number."""
    data = bytearray(data)
    for pos in range(skip_to + (-skip_to % 4), len(data) - 3, 4):
        if data[pos + 3] == 0x7f and data[pos + 2] in new_id:
            data[pos + 2] = new_id[data[pos + 2]]
    return data


def main(basedir, outdir, test_classes):
    main_dir = os.path.join(basedir, 'src', 'main')
    gen = os.path.join(outdir, 'gen')
    os.makedirs(gen, exist_ok=True)
    packed = os.path.join(outdir, 'aapt.apk')
    manifest = os.path.join(main_dir, 'AndroidManifest.xml')
    subprocess.check_call(['aapt', 'package', '-f', '-M', manifest, '-S', os.path.join(main_dir, 'res'),
                           '-A', os.path.join(main_dir, 'assets'), '-I', FRAMEWORK, '-F', packed, '-J', gen])
    committed = r_ids(os.path.join(main_dir, 'java', 'com', 'galdanex', 'kasa', 'R.java'))
    want = {typ: (rid >> 16) & 0xff for (typ, _), rid in committed.items()}
    apk = os.path.join(outdir, 'resources.apk')
    with zipfile.ZipFile(packed) as src, zipfile.ZipFile(apk, 'w') as dst:
        arsc, new_id = renumber(src.read('resources.arsc'), want)
        for info in src.infolist():
            body = src.read(info)
            if info.filename == 'resources.arsc':
                body = arsc
            elif info.filename.endswith('.xml') and body[:2] == b'\x03\x00':
                body = bytes(relink(body, new_id))
            dst.writestr(info, body)
    packed_ids = {key: (rid & 0xff00ffff) | new_id[(rid >> 16) & 0xff] << 16
                  for key, rid in r_ids(os.path.join(gen, 'R.java')).items()
                  if key[0] != 'attr'}
    if packed_ids != committed:
        sys.exit('packed resource ids differ from R.java: %s' % sorted(set(packed_ids.items()) ^ set(committed.items())))
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.galdanex.kasa\n'
                  % (manifest, apk))


if __name__ == '__main__':
    main(*sys.argv[1:4])
