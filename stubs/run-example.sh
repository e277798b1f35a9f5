#!/usr/bin/env bash
# Runs the library's example against the stand-in for DingTalk's open API (dingtalk/DingTalkStub.java
# with dingtalk-data.json), which plays api.dingtalk.com on 127.0.0.1:443.
# Usage: stubs/run-example.sh ["2026-04-01 00:00"]   (the start modify time; none: all instances)
# APP_SECRET=... stubs/run-example.sh                   (another app secret)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" dingtalk.DingTalkStub stubs/dingtalk-data.json &
STUB=$!
trap 'kill $STUB' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.2
done
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/api.dingtalk.com.p12 \
  -Djavax.net.ssl.trustStorePassword=changeit -cp "$CP" io.github.oblero.example.YidaExample \
  --ding.app-key=ding-example-key --ding.app-secret="${APP_SECRET:-ding-example-secret}" \
  --ding.ding-user-id=user-li --logging.level.root=warn --spring.main.banner-mode=off "$@"
