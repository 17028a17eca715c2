#!/usr/bin/env bash
# Run by the Maven build (generate-sources) in place of Android's build tools: unpacks each AAR
# that Maven copied, puts its classes on the classpath, compiles the app's and the AARs' resources
# with Debian's aapt (which writes each R class) and tells Robolectric where the result lies.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for file in $t/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    case $aar in
        */monitor*|*/espresso-idling-resource*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out
    if [ -d "$aar/res" ]; then
        # aapt v1 rejects <id name="x"/>.
        [ -f "$aar/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$aar/res/values/values.xml"
        res+=(-S "$aar/res")
    fi
    [ -s "$aar/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=fr.fenratro.hotellerierestauration
END
