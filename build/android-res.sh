#!/usr/bin/env bash
# Android step of the Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR listed by dependency:build-classpath; extracts its classes.jar (+ libs/*.jar)
#     into target/classes (compile/runtime AARs) or target/test-classes (test-only AARs), so that
#     kotlinc, javac and surefire see them (the output directory is always on the class path);
#  2. patches AAR res/values for aapt v1 (aapt2-only syntax);
#  3. builds a tiny "android" package with the framework attrs newer than Debian's framework-res (API 29),
#     ids taken from android.R$attr of the android-all jar (e.g. android:attr/lStar used by androidx.core);
#  4. runs aapt: R.java of the app and target/resources.ap_ (binary resources + manifest) for Robolectric;
#  5. writes the R class of every AAR package from the AAR's R.txt and the app's ids;
#  6. builds the network-print feature split (resource package 0x80, src/main/networkprint) with aapt2 into
#     target/networkprint.apk, which the host loads as Android loads an installed split.
# usage: android-res.sh BASEDIR BUILDDIR ANDROID_ALL_JAR
set -euo pipefail
BASE=$1 OUT=$2 ANDROID_ALL=$3
FW=/usr/share/android-framework-res/framework-res.apk
W=$OUT/android
GEN=$OUT/generated-sources/r

for t in aapt unzip javap; do
  command -v "$t" >/dev/null || { echo "android-res.sh: '$t' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$W" "$GEN"
mkdir -p "$W/aar" "$GEN" "$OUT/classes" "$OUT/test-classes"

# 1. AARs -> classes (aar-test.txt lists every AAR: keep those not in aar-main.txt)
aars() { if [ -f "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }  # file has no final newline
aars "$OUT/aar-main.txt" > "$W/aars-main"
{ aars "$OUT/aar-test.txt" | grep -vxF -f "$W/aars-main" || true; } > "$W/aars-test"
unpack() { # LISTFILE CLASSES_DIR
  while read -r aar; do
    d=$W/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    echo "$d"
  done < "$1"
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$W/aars-main" "$OUT/classes" > "$W/libs-main"
unpack "$W/aars-test" "$OUT/test-classes" > /dev/null

# 2. aapt2-only syntax -> aapt v1: <id name=".."/> ; format="" on android: attrs inside declare-styleable ;
#    <dimen>30%</dimen> -> <item type="dimen">30%</item>
find "$W/aar" -path '*/res/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr[^>]*name="android:/s# format="[^"]*"##' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +

# 2b. aapt2-only <macro name="m">value</macro> (material 1.9+): inline each @macro/m reference, drop the macros
python3 - "$W/aar" <<'PY'
import os, re, sys
files = []
for root, _, names in os.walk(sys.argv[1]):
    if '/res/' in root + '/':
        files += [os.path.join(root, n) for n in names if n.endswith('.xml')]
macros = {}
for f in files:
    if '/values' in f:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
def expand(v, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: expand(macros[m.group(1)], depth + 1), v) if depth < 10 else v
if macros:
    for f in files:
        t = open(f, encoding='utf-8').read()
        if '<macro' in t or '@macro/' in t:
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
            open(f, 'w', encoding='utf-8').write(expand(t))
PY

# 2c. aapt v1 wants an id defined before a layout refers to it (@id/x ahead of its @+id/x): define every id
mkdir -p "$W/ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$W/aar" --include='*.xml' | sed 's#.*id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$W/ids/res/values/ids.xml"

# 3. framework attrs and colours missing from framework-res.apk (API 29) -> $W/fwext.apk (package android, id 0x01)
#    (attrs such as android:attr/lStar, colours such as android:color/system_neutral2_600); ids from android-all's R
mkdir -p "$W/fwext/res/values" "$W/rattr"
unzip -q -o "$ANDROID_ALL" 'android/R$attr.class' 'android/R$color.class' -d "$W/rattr"
{ echo '<resources>'
  for t in attr color; do
    aapt dump resources "$FW" 2>/dev/null \
      | sed -n "s#.*spec resource 0x01[0-9a-f]* android:$t/\([A-Za-z0-9_]*\):.*#\1#p" | sort -u > "$W/fw-$t.txt"
    javap -constants -cp "$W/rattr" "android.R\$$t" \
      | sed -n 's/.* static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' \
      | awk -v t="$t" 'NR==FNR { have[$1]=1; next } !($1 in have) {
          if (t == "attr") printf "  <attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n", $1
          else printf "  <color name=\"%s\">#ff808080</color>\n", $1
          printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, $1, $2 }' "$W/fw-$t.txt" -
  done
  echo '</resources>'; } > "$W/fwext/res/values/values.xml"
echo '<manifest package="android"/>' > "$W/fwext/AndroidManifest.xml"
aapt package -f -x -M "$W/fwext/AndroidManifest.xml" -S "$W/fwext/res" -F "$W/fwext.apk"

# 4. aapt: R.java of the app (package com.elsadex.instaxsquarelink, the code's; the app id is the manifest's) and resources.ap_ (all AAR res dirs as overlays, first -S wins)
args=(-S "$BASE/src/main/res")
while read -r d; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
done < "$W/libs-main"
args+=(-S "$W/ids/res")
if [ -d "$BASE/src/main/assets" ]; then args+=(-A "$BASE/src/main/assets"); fi
if ! aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package com.elsadex.instaxsquarelink \
      -M "$BASE/src/main/AndroidManifest.xml" "${args[@]}" \
      -I "$FW" -I "$W/fwext.apk" \
      -J "$GEN" --output-text-symbols "$W" -F "$OUT/resources.ap_" > "$W/aapt.log" 2>&1; then
  grep -v -e 'beyond type entryCount' -e 'entry count inconsistent' "$W/aapt.log" >&2
  exit 1
fi

# 4b. the app's own library modules' R classes: the same symbols as the app's R, under the names the code uses
for pkg in com.elsadex.networkprint jp.co.elsadex.fontgenic jp.co.elsadex.fontgenic.wideIntegration \
           jp.co.elsadex.imagepickerlibrary; do
  mkdir -p "$GEN/${pkg//.//}"
  sed "s/^package com\.elsadex\.instaxsquarelink;/package $pkg;/" \
    "$GEN/com/elsadex/instaxsquarelink/R.java" > "$GEN/${pkg//.//}/R.java"
done

# 5. library R classes (androidx.appcompat.R, ...): the symbols listed in each AAR's R.txt, with the
#    ids aapt gave them in the app's R.txt (what aapt --extra-packages does, ~20x less code for javac)
n=0
: > "$W/r-skipped.txt"
while read -r d; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  f=$GEN/${p//.//}/R.java
  [ -n "$p" ] && [ ! -f "$f" ] || continue
  mkdir -p "$(dirname "$f")"
  awk -v pkg="$p" -v skipped="$W/r-skipped.txt" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    { k = $2 " " $3
      if (!(k in val)) { print pkg ": " k >> skipped; next }  # e.g. built against an older dependency
      if (!($2 in body)) order[++nt] = $2
      body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$W/R.txt" "$d/R.txt" > "$f"
  n=$((n + 1))
done < "$W/libs-main"
echo "android-res.sh: $(wc -l < "$W/libs-main") AARs, $n library R classes ($(wc -l < "$W/r-skipped.txt") R.txt symbols absent from the merged resources: $W/r-skipped.txt), $OUT/resources.ap_"

# 6. the network-print split: package id 0x80, ids fixed by its public.xml. aapt2 writes a shared-library chunk
#    (RES_TABLE_LIBRARY_TYPE) into a package above 0x7f that maps it to itself only; Robolectric keeps package ids
#    as signed bytes and fails on it, so the chunk is dropped from resources.arsc.
SPLIT=$BASE/src/main/networkprint
command -v aapt2 >/dev/null || { echo "android-res.sh: 'aapt2' not found (apt-get install aapt)" >&2; exit 1; }
rm -rf "$W/split" && mkdir -p "$W/split"
aapt2 compile --dir "$SPLIT/res" -o "$W/split/res.zip"
aapt2 link -o "$W/split/networkprint.apk" --manifest "$SPLIT/AndroidManifest.xml" --package-id 0x80 \
  -I "$FW" -I "$W/fwext.apk" -I "$OUT/resources.ap_" "$W/split/res.zip"
python3 - "$W/split/networkprint.apk" "$OUT/networkprint.apk" <<'PY'
import struct, sys, zipfile
src, dst = sys.argv[1:]
with zipfile.ZipFile(src) as z:
    entries = [(i, z.read(i)) for i in z.infolist()]
out = []
for info, data in entries:
    if info.filename == 'resources.arsc':
        table = bytearray(data)
        pos = struct.unpack_from('<H', table, 2)[0]
        while pos < len(table):
            kind, header, size = struct.unpack_from('<HHI', table, pos)
            if kind == 0x0200:  # package: drop its library chunk, fix the package's and the table's sizes
                at = pos + header
                while at < pos + size:
                    k, _, n = struct.unpack_from('<HHI', table, at)
                    if k == 0x0203:
                        del table[at:at + n]
                        size -= n
                        struct.pack_into('<I', table, pos + 4, size)
                        struct.pack_into('<I', table, 4, len(table))
                        continue
                    at += n
            pos += size
        data = bytes(table)
    out.append((info, data))
with zipfile.ZipFile(dst, 'w') as z:
    for info, data in out:
        z.writestr(info, data, zipfile.ZIP_STORED if info.filename == 'resources.arsc' else zipfile.ZIP_DEFLATED)
PY
echo "android-res.sh: network-print split $OUT/networkprint.apk"
