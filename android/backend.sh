#!/usr/bin/env bash
# Starts the backend stand-in (stubs/backend) on 127.0.0.1, port $1 (8090, UrlTools.HOST's default).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/resources.ap_ ] || python3 android/prepare.py
mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test -Dexec.args="${1:-8090}"
