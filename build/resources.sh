#!/usr/bin/env bash
# Build step (Maven's generate-sources): puts the AARs' classes on the class paths, builds R and the resource table
# with Debian's aapt from the app's res and the AARs' res, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/aar-res" "$t/generated-sources/r" "$t/merged"
mkdir -p "$t/aar" "$t/aar-res" "$t/generated-sources/r" "$t/merged" "$t/classes" "$t/test-classes/com/android/tools" "$t/ids/values"

unpack() { # $1 aar, $2 class folder
  local d="$t/aar/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}

for aar in "$t"/aars/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars/test/*.aar; do
  if [ ! -f "$t/aars/main/$(basename "$aar")" ]; then unpack "$aar" "$t/test-classes"; fi
done

# aapt v1 reads no aapt2-era XML: rewrite a copy of each library's res.
res_args=(-S src/main/res)
packages=()
for d in "$t"/aar/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$t/aar-res/$name"
    find "$t/aar-res/$name" -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;' {} +
    res_args+=(-S "$t/aar-res/$name")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
  fi
done

# Every referenced id declared up front, so that a forward @id/x reference resolves.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res "$t/aar-res" | sed -E 's/@\+?id\///' | sort -u |
    sed -E 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$t/ids/values/ids.xml"
res_args+=(-S "$t/ids")

# The merged manifest as the libraries' manifests would make it: androidx.startup's provider with their initializers.
initializers=$(cat "$t"/aar/*/AndroidManifest.xml | perl -0ne 'while (/<meta-data\s+android:name="([^"]+)"\s+android:value="androidx.startup"/g) { print "        <meta-data android:name=\"$1\" android:value=\"androidx.startup\" />\n" }')
perl -0pe "s#</application>#    <provider android:name=\"androidx.startup.InitializationProvider\" android:authorities=\"com.dortetro.socplay.androidx-startup\" android:exported=\"false\">\n${initializers//$'\n'/\\n}    </provider>\n    </application>#" \
  src/main/AndroidManifest.xml > "$t/merged/AndroidManifest.xml"

extra=$(IFS=:; echo "${packages[*]}")
# Robolectric's package manager reads the manifest compiled into resources.ap_, so that one is the merged one.
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/merged/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A src/main/assets -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/$t/merged/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.dortetro.socplay
EOF
