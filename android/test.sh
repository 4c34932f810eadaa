#!/usr/bin/env bash
# Builds the app and runs all its tests: installs Debian's aapt and framework resources where missing,
# prepares the AARs and R (android/prepare.py), then runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
python3 android/prepare.py
mvn -B test "$@"
