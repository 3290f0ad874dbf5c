#!/bin/sh
# Makes the key pair of the stand-in HTTPS servers (stubs.server.StubServers) and a trust store
# holding its self-signed certificate. Nothing made here is committed.
# Usage: make-keystore.sh [output dir]   (default: target/stub-keys beside this stubs/ dir)
set -e
out="${1:-$(cd "$(dirname "$0")/.." && pwd)/target/stub-keys}"
pass=changeit
if [ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ]; then
    exit 0
fi
mkdir -p "$out"
rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.p12"
san=""
for tenant in prod stag dev; do
    for domain in io cn; do
        san="$san,dns:$tenant.camcloud.$domain.example,dns:$tenant.ipc.camcloud.$domain.example"
    done
done
san="${san#,},dns:push.iotcplatform.com,dns:push.kalay.net.cn"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=stub servers" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storepass "$pass" -file "$out/server.crt"
keytool -importcert -noprompt -alias stub -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
