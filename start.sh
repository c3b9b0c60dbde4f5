#!/usr/bin/env bash
# Starts the app: the TS server stand-in (stubs/tsserver) with its sample data on 127.0.0.1
# (SQL on port 14330, web API and images on port 18080), then the manifest's launcher activity
# under Robolectric, which prints the screen and saves target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" tsserver.TsServer 14330 18080 stubs/tsserver/seed.sql ts ts1234 1.1 &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
