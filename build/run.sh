#!/usr/bin/env bash
# The start: builds, then runs the shop server stand-in and the app under Robolectric against it
# (shopserver.AppHost), printing what the app shows. Optional argument: the server's port.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
mvn -q -B exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
    "-Dexec.args=-Drobolectric.usePreinstrumentedJars=false -Djava.security.manager=allow -cp %classpath shopserver.AppHost ${1:-0}"
