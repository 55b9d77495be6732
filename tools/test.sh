#!/usr/bin/env bash
# One-command build + unit tests: installs Debian's aapt and framework resources if missing, then Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B test "$@"     # not -q: -q hides Surefire's "Tests run:" summary
