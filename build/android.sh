#!/usr/bin/env bash
# Unpacks the support-library AARs, generates R with Debian's aapt and writes
# the test config through which Robolectric finds the manifest and resources.
set -euo pipefail
target="$1"
base="$(pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/exploded"
res=() packages=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/exploded/$name"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/exploded/test-$(basename "$aar" .aar)"
  [ -d "$dir" ] || { unzip -qo "$aar" -d "$dir"; unzip -qo "$dir/classes.jar" -d "$target/test-classes"; }
done
assets="$target/assets"
mkdir -p "$assets"
for sql in src/main/sql/*.sql; do
  [ -e "$sql" ] || continue
  db="$assets/$(basename "$sql" .sql)"
  if [ ! -f "$db" ] || [ "$sql" -nt "$db" ]; then rm -f "$db"; sqlite3 "$db" < "$sql"; fi
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -A "$assets" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.zenlevio.app
PROPS
