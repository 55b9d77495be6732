#!/usr/bin/env bash
# The start: the operator back-end stand-in on 127.0.0.1:8642, then the app under Robolectric
# (the Android host here), which prints what the launcher screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
java -cp target/test-classes com.bellarix.wesyexpress.backend.OperatorServer 8642 &
BACKEND=$!
trap 'kill $BACKEND' EXIT
mvn -B -q surefire:test -Dtest=StartApp
