#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources): expands the AARs that
# maven-dependency-plugin copied into target/aars, makes the R classes and the binary resource table
# with Debian's aapt, and writes the config that Robolectric reads from the test classpath.
set -euo pipefail
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.ixlalio.sihaymenugestiondepedidos
stamp=$T/aar/.done
if [ -f "$stamp" ] && [ -z "$(find pom.xml build src/main/res src/main/AndroidManifest.xml -newer "$stamp")" ]; then
  exit 0
fi
rm -rf "$T/aar" "$T/gen"
mkdir -p "$T/aar/_extra/res/values" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"

# Classes: each AAR's classes.jar and libs/*.jar go to the output folder of its scope.
for aar in "$T"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  scope=test; [ -f "$T/aars/main/$name.aar" ] && scope=main
  d=$T/aar/$scope/$name
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
  done
done

# Resources of the main AARs, staged for aapt v1 (API 29 framework).
aapt dump resources "$FW" | grep -o 'android:attr/[A-Za-z_]*' | sed 's#android:attr/##' | sort -u > "$T/aar/framework-attrs"
res_args=(-S src/main/res); pkgs=()
extra=$T/aar/_extra/res/values/attrs.xml
echo '<resources>' > "$extra"
for d in "$T"/aar/main/*; do
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt2-only <id name="x"/> in values.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  # Framework attributes newer than API 29 become local attributes.
  for attr in $(grep -rhoE '(android:[A-Za-z_]+=|name="android:[A-Za-z_]+")' "$d/res" | grep -oE 'android:[A-Za-z_]+' | sed 's/android://' | sort -u | comm -23 - "$T/aar/framework-attrs"); do
    grep -rlE "android:$attr(=|\")" "$d/res" | xargs sed -i -E "s/android:$attr(=|\")/android_$attr\1/g"
    grep -q "\"android_$attr\"" "$extra" || echo "  <attr name=\"android_$attr\" format=\"string|float|reference|boolean|integer|color|dimension\"/>" >> "$extra"
  done
  res_args+=(-S "$d/res")
done
echo '</resources>' >> "$extra"
res_args+=(-S "$T/aar/_extra/res")
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | grep -v "^$PKG$" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res_args[@]}" \
  --extra-packages "$extra_pkgs" -J "$T/gen" -F "$T/resources.ap_"
find "$T/gen" -name R.java > "$T/aar/r-sources"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/aar/r-sources"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
touch "$stamp"
