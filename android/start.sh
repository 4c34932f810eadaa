#!/usr/bin/env bash
# Starts the app in Robolectric as a phone would, against the backend stand-in started by android/backend.sh,
# and saves a screenshot of the screen it shows (its path is printed).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/resources.ap_ ] || python3 android/prepare.py
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false | grep -E "^Screenshot"
