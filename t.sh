#!/bin/bash
cd /work/main && mvn test "$@" > /tmp/mvn.log 2>&1; grep -E "Tests run:|COMPILATION|ERROR.*java:|BUILD" /tmp/mvn.log | head -30; grep -vE "^\s+at (org.junit|java.base|org.robolectric.internal|org.apache|jdk.internal)" /tmp/mvn.log | grep -A12 "<<<" | head -${N:-80}
