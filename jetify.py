#!/usr/bin/env python3
# Build tool: points an AAR's classes and layouts from the old support library at the androidx
# classes the app is built with (the renames the AAR's users would get from Android's jetifier).
# Usage: jetify.py <unpacked AAR dir>   (rewrites classes.jar and res/layout/*.xml in place)
import glob, re, struct, sys, zipfile

MAP = [("android/support/v4/app/", "androidx/fragment/app/"),
       ("android/support/v4/view/accessibility/", "androidx/core/view/accessibility/"),
       ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
       ("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"),
       ("android/support/v4/view/", "androidx/core/view/"),
       ("android/support/v4/content/", "androidx/core/content/"),
       ("android/support/v4/widget/", "androidx/customview/widget/"),
       ("android/support/v7/widget/", "androidx/appcompat/widget/"),
       ("android/support/annotation/", "androidx/annotation/")]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(s, sep):
    for old, new in MAP:
        s = s.replace(old.replace("/", sep), new.replace("/", sep))
    return s


def fix_class(data):
    """Rewrites the class names in the constant pool's UTF-8 entries; the rest is copied."""
    out, i = bytearray(data[:10]), 10
    count = struct.unpack(">H", data[8:10])[0]
    n = 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = rename(data[i + 3:i + 3 + length].decode("latin-1"), "/").encode("latin-1")
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


aar = sys.argv[1]
with zipfile.ZipFile(aar + "/classes.jar") as z:
    entries = [(e, z.read(e)) for e in z.infolist()]
with zipfile.ZipFile(aar + "/classes.jar", "w", zipfile.ZIP_DEFLATED) as z:
    for e, data in entries:
        z.writestr(e, fix_class(data) if e.filename.endswith(".class") else data)
for f in glob.glob(aar + "/res/layout*/*.xml"):
    text = open(f, encoding="utf-8").read()
    open(f, "w", encoding="utf-8").write(rename(text, "."))
