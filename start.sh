#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric (com.soltanex.jelly.host.Start).
# Each stdin line "TYPE PAYLOAD" goes to NotificationBridge.libToNative; the log goes to stdout.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.soltanex.jelly.host.Start
